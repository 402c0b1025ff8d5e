package com.sellerio.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sellerio.utils.DMUtils;
import com.sellerio.utils.Log;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushManager {
	private static Cocos2dxActivity dmActivity = null;
	private static PushManager thisObj = null;
	
	private PushManager(Cocos2dxActivity activity) {
		if(dmActivity == null) {
			dmActivity = activity;
		}
	}
	
	/**
	 * One made with no activity, as PushService makes it when restarted in a new process, is made
	 * again once an activity comes.
	 */
	public static PushManager getInstance(Cocos2dxActivity activity) {
		if(thisObj == null || dmActivity == null) {
			thisObj = new PushManager(activity);
		}
		return thisObj;
	}
 
	
	/**
	 * Sized from the push count at class load; buildNotifyTime resizes it to the pushes there are
	 * then, and cancelAllPush covers those built last.
	 */
	public static long time_notify[] = new long[PushDataManager.getInstance().getPushDataSize()];
	public void run() {
		buildNotifyTime();
		
		AlarmManager alarmManager = (AlarmManager) dmActivity.getSystemService(Context.ALARM_SERVICE);
		Vector<PushData> pushDatas = PushDataManager.getInstance().getPushDatas();

		for(int i=0; i<time_notify.length; i++) {
			PushData data = pushDatas.get(i);
			Log.e("PushManager", "msg : " + data.getMsg());
			
			// Request code i keys the alarm; FLAG_UPDATE_CURRENT replaces the extras of an
			// existing one with that code.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(dmActivity, i, 
					new Intent(dmActivity, PushReceiver.class)
					.putExtra("requestCode", i)
					.putExtra("msg", data.getMsg())
					.putExtra("type", data.getType()), 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			long curTimestamp = DMUtils.getInstance().getCurDayTimestamp();
			long delay;
			// A target already passed waits for the same point next day: now 10h, target 8h gives
			// 86,400,000 - 36,000,000 + 28,800,000 = 79,200,000 ms.
			if(curTimestamp < time_notify[i]) {
				delay = time_notify[i] - curTimestamp;
			} else if(curTimestamp> time_notify[i]) {
				delay = AlarmManager.INTERVAL_DAY - curTimestamp  + time_notify[i];
			} else {
				delay = AlarmManager.INTERVAL_DAY;
			}
			
			long period;
			if(data.getType()==1) { //hh:mm:ss
				period = AlarmManager.INTERVAL_DAY;
			} else {
				// For type 2 this is the stored N days in ms.
				period = data.getTime();
			}
			
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis()+delay, 
					period, pendingIntent); 
			
		}
	}
	
	public void runWithService() {
		PushService.getInstance(dmActivity).run();
	}
	
	public void cancelAllPush() {
		AlarmManager alarmManager = (AlarmManager) dmActivity.getSystemService(Context.ALARM_SERVICE);
		
		// Matching ignores extras, so a bare intent with the same code cancels the scheduled
		// alarm.
		for(int i=0; i<time_notify.length; i++) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(dmActivity, i, 
					new Intent(dmActivity, PushReceiver.class),0);
			
			alarmManager.cancel(pendingIntent);
			
		}
	}
	
	public void cancelPushByRequestCode(int code) {
		cancelPushByRequestCode(dmActivity, code);
	}
	
	/**
	 * Needs no activity, so PushReceiver can call it in a process started for the alarm.
	 */
	public static void cancelPushByRequestCode(Context context, int code) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, 
				new Intent(context, PushReceiver.class),0);
		
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Indexes the push list by position; it must hold at least time_notify.length entries.
	 */
	public void buildNotifyTime() {
		time_notify = new long[PushDataManager.getInstance().getPushDataSize()];
		for(int i=0; i<time_notify.length; i++) {
			PushData pushData = PushDataManager.getInstance().getPushDatas().get(i);
			
			if(pushData.getType()==1) { // time of day in ms
				time_notify[i] = pushData.getTime();
			} else { // interval in ms from the start of today
				time_notify[i] = DMUtils.getInstance().getCurDayTimestamp() + pushData.getTime();
			}
		}
	}

}
