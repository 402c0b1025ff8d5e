/*
 * Handles alarm broadcasts aimed at this receiver. It shows a sound-playing notification with the
 * "msg" extra, or a fixed fallback text, that opens the game activity when tapped. For type 2
 * entries it then cancels the alarm with the same request code, so those stop repeating after the
 * first delivery.
 */
package com.sellerio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellerio.dmbj.DMKapaiAndroid;
import com.sellerio.dmbj.p360.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushReceiver extends BroadcastReceiver {
	private static Cocos2dxActivity dmActivity = null;
	
	public static void init(Cocos2dxActivity activity) {
		if(dmActivity == null) {
			dmActivity = activity;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		
		if(msg == null) { // if msg is null, use default msg
			msg = "新的战国帛书残卷被发现，各路人马纷纷出动，谁能抢先获得优势？";
		}
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		Notification notification = new Notification(R.drawable.icon, msg, System.currentTimeMillis());  
		notification.defaults = Notification.DEFAULT_SOUND;  
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;    
		
		Intent notificationIntent = new Intent(context, DMKapaiAndroid.class);    
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);    
		notification.setLatestEventInfo(context, "盗墓笔记 ", msg, contentIntent);    
		// The id is the current time in seconds, so each notification gets its own id and does not
		// replace earlier ones, unless two arrive within the same second.
		notificationManager.notify((int)(System.currentTimeMillis()/1000), notification);  
		
		if(intent.getIntExtra("type", 0)==2) {
			// Defaults to 0 when the extra is absent.
			int requestCode = intent.getIntExtra("requestCode", 0);
			PushManager.cancelPushByRequestCode(context, requestCode);
		}
		
	}

}
