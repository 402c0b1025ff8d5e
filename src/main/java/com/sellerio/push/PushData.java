package com.sellerio.push;

public class PushData {
	private final String msg;
	private final long time; // ms: a time of day for type 1, an interval for type 2
	private final int type;

	public PushData(String msg, long time, int type) {
		this.msg = msg;
		this.time = time;
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}
}
