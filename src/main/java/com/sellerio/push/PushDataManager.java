/*
 * Keeps push entries built from (message, time text, type) string triples in one static Vector,
 * reached through a lazily created singleton. setPushData turns the time text into milliseconds:
 * type 1 is read as a time of day, type 2 as a number of days, and any other type keeps 0. The
 * getters hand out the live shared vector and its size.
 */
package com.sellerio.push;

import com.sellerio.utils.Log;

import java.util.Vector;

public class PushDataManager {
	private static Vector<PushData> datas = new Vector<PushData>();
	private static PushDataManager thisObj = null;

	private PushDataManager() {}
	
	public static PushDataManager getInstance() {
		if(thisObj==null) {
			thisObj = new PushDataManager();
		}
		return thisObj;

	}
	
	private static void setPushData(Vector<String> data) { // msg, time, type
		Log.e("PushDataManager", "setPushData has been call @");
		String msg = data.get(0);
		Log.e("PushDataManager", "msg : " + msg);
		String strTime = data.get(1);
		Log.e("PushDataManager", "strTime : " + strTime);
		int type = Integer.parseInt(data.get(2));
		long nTime = 0l; 
		
		if(type==1) { // hh:mm:ss daily
			String[] timeArr = strTime.split(":");
			if(timeArr.length != 3) {
				Log.e("PushDataManager", "the time send from lua has something wrong!!");
			}
			// For example, "08:30:00" gives (8*3600 + 30*60 + 0) * 1000 = 30600000 ms.
			nTime = (Integer.parseInt(timeArr[0])*3600 + Integer.parseInt(timeArr[1])*60 + Integer.parseInt(timeArr[2])) * 1000;
		} else if(type==2) { // interval  -- day
			// The 24l makes the product long, so "3" gives 3 * 86400000 = 259200000 ms without
			// overflowing int.
			nTime = Integer.parseInt(strTime)*24l*60*60*1000;
		}
		
		PushData pushData = new PushData(msg, nTime, type);
		datas.add(pushData);
	}
	
	/**
	 * Returns the static vector itself, so callers see later additions.
	 */
	public Vector<PushData> getPushDatas() {
		return datas;
	}
	
	public int getPushDataSize() {
		return datas.size();
	}
	
	public void printMsg() {
    	if(datas != null) {
    		for(int i=0; i<datas.size(); i++) {
    			PushData pushData = datas.get(i);
    			String string = "msg: " + pushData.getMsg() + ", time: " + pushData.getTime()
    						+ ", type: " +pushData.getType();
         		Log.e(getClass().toString(), string);
    		}
    	}

	}
}
