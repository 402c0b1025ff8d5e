/*
 * Runs Lua calls from Java on the cocos2d-x GL thread. init stores an activity, and each method
 * posts a Runnable through that activity's runOnGLThread. init must come first: until it does,
 * every call logs an error and is dropped. Each method returns before the Lua side has run.
 */
package com.sellerio.utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DMBridge {
	private static Cocos2dxActivity cocos2dxActivity = null;
	private static DMBridge thisObj = null;
	private final String TAG = "DMBridge";
	
	private DMBridge() {} 
	
	/**
	 * Only the first activity is kept; later calls change nothing.
	 */
	public static void init(Cocos2dxActivity dmActivity) { 
		if(cocos2dxActivity == null) {
			cocos2dxActivity = dmActivity;
		}
	}
	
	public static DMBridge getInstance() {
		if(thisObj == null) {
			thisObj = new DMBridge();
		}
		
		return thisObj;
	}
	 
	/**
	 * The parameters are final so the Runnable can capture them; the Lua function runs later on
	 * the GL thread.
	 */
	public void callLuaFunctionWithString(final int luaFunctionId, final String value){
		if(cocos2dxActivity == null) {
			android.util.Log.e(TAG, "cocos2dxActivity is null !!");
			return;
		} 

		cocos2dxActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
			} 
			
		});
	}

	/**
	 * DMNews calls this right after callLuaFunctionWithString, once its single callback has been
	 * delivered.
	 */
	public void releaseLuaFunction(final int luaFunctionId) {
		if(cocos2dxActivity == null) {
			android.util.Log.e(TAG, "cocos2dxActivity is null !!");
			return;
		} 

		cocos2dxActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
			} 
		});
	}
	  
	public void retainLuaFunction(final int luaFunctionId) {
		if(cocos2dxActivity == null) {
			android.util.Log.e(TAG, "cocos2dxActivity is null !!");
			return;
		} 

		cocos2dxActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
			} 
		});
	}
	
	public void callLuaGlobalFunctionWithString(final String luaFunctionName, final String value) {
		if(cocos2dxActivity == null) {
			android.util.Log.e(TAG, "cocos2dxActivity is null !!");
			return;
		}
		
		cocos2dxActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
			}
		});
	}
}
