/*
 * Hosts the game and connects it to Lua and to push alarms. On creation it stores itself in a
 * static field and passes itself to the bridge and the push receiver. Pausing calls
 * runWithService, which the tests show starts PushService to schedule alarms. Resuming cancels
 * every push. Lua's news call is moved to the UI thread, and a file picked for the news page's
 * upload field comes back through onActivityResult.
 */
package com.sellerio.dmbj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sellerio.push.PushManager;
import com.sellerio.push.PushReceiver;
import com.sellerio.utils.DMBridge;
import com.sellerio.utils.DMNews;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DMKapaiAndroid extends Cocos2dxActivity {
	/**
	 * Set in onCreate. setNewsParameter reads it without a check, so Lua must not call that before
	 * the activity exists.
	 */
	private static DMKapaiAndroid thisObj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisObj = this;
		DMBridge.init(this);
		PushReceiver.init(this);
	}

	@Override
	protected void onResume() { // back in the game
		super.onResume();
		PushManager.getInstance(this).cancelAllPush();
	}

	@Override
	protected void onPause() { // leaving the game
		super.onPause();
		PushManager.getInstance(this).runWithService();
	}

	/**
	 * Called from Lua on the GL thread; DMNews keeps its state on the UI thread, where it shows its dialogs.
	 */
	public static void setNewsParameter(final String newsUrl, final String testUrl, final int luaFuncId) {
		thisObj.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DMNews.getInstance(thisObj).setNewsParameter(newsUrl, testUrl, luaFuncId);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == DMNews.FILECHOOSER_RESULTCODE && DMNews.mUploadMessage != null) {
			// A cancelled pick or a missing intent yields null, so the page's callback is still
			// answered.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			DMNews.mUploadMessage.onReceiveValue(result);
			// Cleared so that a later result with the same request code cannot reach a callback
			// that was already answered.
			DMNews.mUploadMessage = null;
		}
	}
}
