package com.sellerio.utils;

import java.util.Calendar;

public class DMUtils {
	private static DMUtils thisObj = null;

	private DMUtils() {}

	public static DMUtils getInstance() {
		if(thisObj == null) {
			thisObj = new DMUtils();
		}
		return thisObj;
	}

	/**
	 * Milliseconds since local midnight, on the scale of a type 1 push's time of day.
	 */
	public long getCurDayTimestamp() {
		Calendar cal = Calendar.getInstance();
		return ((cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE))*60
				+ cal.get(Calendar.SECOND))*1000l + cal.get(Calendar.MILLISECOND);
	}
}
