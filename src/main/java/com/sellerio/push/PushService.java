/*
 * A started service that schedules one repeating alarm for each push entry. getInstance makes a
 * private-constructor instance only to hold the first activity, and run() asks that activity to
 * start the service. The system then builds its own instance through the public constructor and
 * calls onStartCommand, which works only through the shared static dmActivity. onStartCommand
 * rebuilds PushManager.time_notify, then works out each entry's first delay and repeat period and
 * hands them to AlarmManager.
 */
package com.sellerio.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sellerio.utils.DMUtils;
import com.sellerio.utils.Log;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushService extends Service{
	private static Cocos2dxActivity dmActivity = null;
	private static PushService thisObj = null;
	private final String TAG = this.getClass().toString();

    /**
     * The system calls this no-argument constructor when the service starts, so the activity comes
     * only from the static field.
     */
    public PushService() {}

    private PushService(Cocos2dxActivity activity) {
        if(dmActivity == null) {
            dmActivity = activity;
      }
   }
    
	/**
	 * Only the first activity is stored; later calls return the same object.
	 */
	public static PushService getInstance(Cocos2dxActivity activity) {
		if(thisObj == null) {
			thisObj = new PushService(activity);
		}
		return thisObj;
	}
    
    
    public void run() {
    	Intent intent = new Intent(dmActivity, PushService.class);
    	dmActivity.startService(intent); 
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		Log.e(TAG,"===========onStartCommand=======");
	
		// Rebuilding first makes time_notify the same length as the entry vector, because the loop
		// below reads both by the same index.
		PushManager.getInstance(dmActivity).buildNotifyTime();
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Vector<PushData> pushDatas = PushDataManager.getInstance().getPushDatas();

		// Index i becomes the PendingIntent request code, which is the key that
		// PushManager.cancelPushByRequestCode later matches.
		for(int i=0; i<PushManager.time_notify.length; i++) {
			PushData data = pushDatas.get(i);
			Log.e("PushManager", "msg : " + data.getMsg());
			
			// As in PushManager.run, FLAG_UPDATE_CURRENT replaces the extras of an existing one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(dmActivity, i, 
					new Intent(dmActivity, PushReceiver.class)
					.putExtra("requestCode", i)
					.putExtra("msg", data.getMsg())
					.putExtra("type", data.getType()), 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			long curTimestamp = DMUtils.getInstance().getCurDayTimestamp();
			long delay;
			// Worked example: with curTimestamp 36000000 and a target of 30600000, the second
			// branch gives 86400000 - 36000000 + 30600000 = 81000000 ms.
			if(curTimestamp < PushManager.time_notify[i]) {
				delay = PushManager.time_notify[i] - curTimestamp;
			} else if(curTimestamp> PushManager.time_notify[i]) {
				delay = AlarmManager.INTERVAL_DAY - curTimestamp  + PushManager.time_notify[i];
			} else {
				// When they are equal, the alarm waits a full day instead of firing at once.
				delay = AlarmManager.INTERVAL_DAY;
			}
			
			long period;
			if(data.getType()==1) { //hh:mm:ss
				period = AlarmManager.INTERVAL_DAY;
			} else {
				// A type 2 entry repeats on its own interval, for example 259200000 ms for three
				// days.
				period = data.getTime();
			}
			
			// RTC_WAKEUP wakes the device; the first trigger is the wall clock now plus the delay.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis()+delay, 
					period, pendingIntent); 
			
		}
		
		return super.onStartCommand(intent, flags, startId); 
	}
	
	 @Override 
	 public void onDestroy() {
	   Log.e(TAG,"===========onDestroy=======");   
	   super.onDestroy(); 
	 }
	
	 @Override 
	 public void onCreate() {
	   Log.e(TAG,"===========onCreate=======");
	   super.onCreate(); 
	 }
}
