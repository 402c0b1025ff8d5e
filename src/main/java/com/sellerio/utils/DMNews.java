/*
 * Shows a web-page dialog for notices or customer service, chosen by a check URL, then reports to
 * a Lua callback. setNewsParameter stores the Lua function id and runs checkShowState on a new
 * thread. A blank or "1" check URL opens the customer-service dialog at once. Any other URL shows
 * a progress dialog and sends a GET. The notice dialog opens only if the response body is "true",
 * and a non-200 status shows a toast. Whatever the path, the finally block dismisses the progress
 * dialog and calls Lua back on the UI thread.
 */
package com.sellerio.utils;

import android.app.ProgressDialog;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

public class DMNews {
	public static final int FILECHOOSER_RESULTCODE = 100;
	public static ValueCallback<Uri> mUploadMessage = null;
	private static Cocos2dxActivity dmActivity = null;
	/**
	 * 0 means no callback is pending; luaCallback resets it to 0 after calling.
	 */
	private int _funcId = 0;
	
	private static DMNews thisObj = null;
	private ProgressDialog mProgressDlg = null;
	private DMNewsDialog mGongGaoDlg = null;
	private DMNewsDialog mKeFuDlg = null;
	private String mDialogTitle = "公告";
	
	public DMNews() {}
	/**
	 * Only the first activity is stored in the static field shared by all instances.
	 */
	public DMNews(Cocos2dxActivity activity) {
		if(dmActivity == null) {
			dmActivity = activity;
		}
	}
	
	public static DMNews getInstance(Cocos2dxActivity activity) {
		if(thisObj == null) {
			thisObj = new DMNews(activity);			
		}
		return thisObj;
	}	
	
	public void setNewsParameter(final String newsUrl, final String testUrl, int luaFuncId) {
		_funcId = luaFuncId;
		// The check waits on the network, which the UI thread may not do, so it runs on its own
		// thread and hands each dialog, toast and the answer to Lua back to the UI thread.
		new Thread() {
			@Override
			public void run() {
				checkShowState(newsUrl, testUrl);
			}
		}.start();
	}
	
	private void checkShowState(final String newsUrl, String testUrl) {
		HttpClient httpClient = new DefaultHttpClient();
		try{
			// Whitespace-only text counts as blank. A null testUrl throws here, and the catch and
			// finally below still run.
			if(testUrl.trim().equals("") || testUrl.trim().equals("1")) {//直接跳转到新闻页面
		    	dmActivity.runOnUiThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			mDialogTitle = "联系客服";
		    			// While the customer-service dialog is already showing, a second one is
		    			// not opened.
		    			if(mKeFuDlg!=null && mKeFuDlg.isShowing()) return;
		    			
		    			mKeFuDlg = new DMNewsDialog(dmActivity, newsUrl, mDialogTitle);
		    			mKeFuDlg.show();
		    		}
		    	});
		    	// The return still passes through finally, so this path also reaches the Lua
		    	// callback.
		    	return;
		    }
		    dmActivity.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    		// Posted before the request, so it sits in the UI queue ahead of the dismissal
		    		// that finally posts.
		    		mProgressDlg = ProgressDialog.show(dmActivity, null, "检测游戏公告中...");
		    	}
		    });
		    HttpGet httpGet = new HttpGet(testUrl);
		    
		    // Blocks this thread until the response arrives.
		    HttpResponse httpResponse = httpClient.execute(httpGet);  
		    if(httpResponse.getStatusLine().getStatusCode() == 200) {
		        String result = EntityUtils.toString(httpResponse.getEntity());
		        android.util.Log.e("DMNews", result);
		        // The comparison ignores case, so "TRUE" also shows the notice. Any other body
		        // shows nothing, yet still reports back to Lua.
		        if(result.equalsIgnoreCase("true")) { //显示
		        	dmActivity.runOnUiThread(new Runnable() {
		        		@Override
		        		public void run() {
		        			mDialogTitle = "公告";
		        			if(mGongGaoDlg!=null && mGongGaoDlg.isShowing()) return;
		        			
		        			mGongGaoDlg = new DMNewsDialog(dmActivity, newsUrl, mDialogTitle);
		        			mGongGaoDlg.show();
		        		}
		        	});
		        }
		    } else {
		    	dmActivity.runOnUiThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Toast.makeText(dmActivity, "公告服务器出现问题，请联系客服!", Toast.LENGTH_LONG).show();
		    		}
		    	});
		    }
		    
		}catch(Exception e) {e.printStackTrace();}
		finally{
			// Closes the connection, whether or not the response was read.
			httpClient.getConnectionManager().shutdown();
			// Reached on success, on a non-200 status, on an exception and on the direct branch.
			dmActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeProDialog();
					luaCallback();
				}
			});
		}
		
	}
	
	/**
	 * Sends "success" whatever the check found, then releases the function and zeroes the id, so a
	 * repeated call sends nothing.
	 */
	private void luaCallback() {
		if(_funcId != 0) {
			DMBridge.getInstance().callLuaFunctionWithString(_funcId, "success");
			DMBridge.getInstance().releaseLuaFunction(_funcId);
			_funcId = 0;
		}
	}
	
	/**
	 * The null check covers the direct branch, which never creates a progress dialog.
	 */
	private void removeProDialog(){
		if(mProgressDlg!=null){
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}
	
}
