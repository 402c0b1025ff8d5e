/*
 * Runs Lua's news call end to end under Robolectric. A local HttpServer answers the check url, and
 * Lua's side is read back from log lines under the tag "Lua". GL-thread tasks are posted to the
 * main looper, so idling it runs them together with UI work while the server answers on its own
 * thread. Each test sets the server's status, body and hold before it makes the call.
 */
package com.sellerio.dmbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellerio.push.PushTest;
import com.sellerio.utils.DMBridge;
import com.sellerio.utils.DMNews;
import com.sellerio.utils.DMNewsDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuaTest {
	/**
	 * The loopback host with no port is never requested. This url is only compared with what the
	 * notice page loads.
	 */
	private static final String NEWS = "http://127.0.0.1/news";
	/**
	 * Every finished check must give Lua these two lines in this order: the result for callback 7,
	 * then its release.
	 */
	private static final List<String> ANSWERED = Arrays.asList("callLuaFunctionWithString 7 success", "releaseLuaFunction 7");
	private HttpServer server;
	private String check;
	private int status = 200;
	private String body = "true";
	private int requests = 0;
	/**
	 * A count of zero lets the handler answer at once. A test swaps in a count of one to keep the
	 * response back until it counts down, or for at most 5 seconds.
	 */
	private CountDownLatch held = new CountDownLatch(0);
	private DMKapaiAndroid activity;

	@Before
	public void launch() throws Exception {
		// Clears the static activity and singletons first, so that the activity set up below
		// initialises the bridge again.
		PushTest.resetSingletons();
		// Port 0 lets the system pick a free port, which is read back when the check url is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/check", exchange -> {
			requests++;
			try { held.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) {}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		check = "http://127.0.0.1:" + server.getAddress().getPort() + "/check";
		activity = Robolectric.setupActivity(DMKapaiAndroid.class);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Runs what waits for the GL thread and gives what Lua got since the last call. */
	private List<String> lua() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> got = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) got.add(item.msg);
		// Cleared so that the next call returns only lines logged after this one.
		ShadowLog.clear();
		return got;
	}

	/** Runs the UI and GL threads, while the check runs on its own, until Lua got something or the wait ends. */
	private List<String> lua(int waits) throws InterruptedException {
		List<String> got = lua();
		// With 100 waits this polls for about 5 seconds, 100 times 50 ms, and stops at the first
		// call that yields anything.
		for (int i = 0; got.isEmpty() && i < waits; i++) {
			Thread.sleep(50);
			got = lua();
		}
		return got;
	}

	/** Lua's call, as the engine makes it. */
	private List<String> news(String testUrl) throws InterruptedException {
		// Function id 7 is the one that ANSWERED expects to be called and released.
		DMKapaiAndroid.setNewsParameter(NEWS, testUrl, 7);
		return lua(100);
	}

	private static WebView webView(Dialog dialog) {
		// The dialog's content root holds the WebView that DMNewsDialog set as its content view,
		// as the first child.
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void aTrueCheckShowsTheNoticeAndAnswersLua() throws Exception {
		// While the response is held, the progress dialog can be seen before any answer reaches
		// Lua.
		held = new CountDownLatch(1); // the server answers once the progress has shown
		DMKapaiAndroid.setNewsParameter(NEWS, check, 7);
		// Each round checks that Lua has received nothing yet, for up to 100 rounds, until the
		// progress dialog is showing.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			assertTrue(lua(1).isEmpty());
		}
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		held.countDown();
		// Once the server answers, Lua gets the result, the progress closes, and the notice dialog
		// loads NEWS after a single request.
		assertEquals(ANSWERED, lua(100));
		assertFalse(progress.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DMNewsDialog && dialog.isShowing());
		assertEquals("公告", shadowOf(dialog).getTitle());
		assertEquals(NEWS, shadowOf(webView(dialog)).getLastLoadedUrl());
		assertEquals(1, requests);
	}

	@Test
	public void aFileInputOnThePageGetsThePickedFile() throws Exception {
		// Only the dialog that this call leaves up is needed. Its WebView receives the
		// file-chooser call below.
		news("1");
		WebView page = webView(ShadowDialog.getLatestDialog());
		List<Uri> picked = new ArrayList<Uri>();
		Uri file = Uri.parse("content://files/1");
		// Two rounds: a picked file with RESULT_OK, then a null intent with RESULT_CANCELED.
		// onActivityResult turns them into the file and then null.
		for (Intent data : new Intent[] {new Intent().setData(file), null}) {
			// picked::add acts as the page's ValueCallback, and openFileChooser stores it in
			// DMNews.mUploadMessage.
			shadowOf(page).getWebChromeClient().openFileChooser(picked::add, "", "");
			IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(DMNews.FILECHOOSER_RESULTCODE, chooser.requestCode);
			// createChooser wraps the GET_CONTENT intent under EXTRA_INTENT, so the test unwraps
			// it to check the action.
			Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
			shadowOf(activity).receiveResult(chooser.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
			// The callback is cleared after each result, so the second round only works because
			// openFileChooser stores it again.
			assertNull(DMNews.mUploadMessage);
		}
		assertEquals(Arrays.asList(file, null), picked);
	}

	@Test
	public void everyCheckOutcomeAnswersLua() throws Exception {
		// A false body still answers Lua but shows no notice dialog.
		body = "false";
		assertEquals(ANSWERED, news(check));
		assertFalse(ShadowDialog.getLatestDialog() instanceof DMNewsDialog);

		// A server error answers Lua too, and shows a toast instead of the page.
		status = 500;
		assertEquals(ANSWERED, news(check));
		assertEquals("公告服务器出现问题，请联系客服!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DMNewsDialog);

		// A null or blank test url never reaches the server, since the request count stays at the
		// two made above.
		assertEquals(ANSWERED, news(null));
		assertEquals(ANSWERED, news(" "));
		assertEquals("联系客服", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(2, requests);
	}

	@Test
	public void bridgeCallsReachLuaOnTheGLThread() throws Exception {
		// Drains lines logged during launch.
		lua();
		DMBridge.getInstance().callLuaFunctionWithString(3, "hi");
		DMBridge.getInstance().retainLuaFunction(3);
		DMBridge.getInstance().releaseLuaFunction(3);
		DMBridge.getInstance().callLuaGlobalFunctionWithString("onNews", "ok");
		// Nothing is logged before the looper idles, because each bridge call is posted to the GL
		// thread and not run at once.
		assertTrue(ShadowLog.getLogsForTag("Lua").isEmpty());
		assertEquals(Arrays.asList("callLuaFunctionWithString 3 hi", "retainLuaFunction 3", "releaseLuaFunction 3",
				"callLuaGlobalFunctionWithString onNews ok"), lua());

		// The reset nulls the bridge's stored activity. The call then only logs an error under
		// "DMBridge", and Lua gets nothing.
		PushTest.resetSingletons();
		DMBridge.getInstance().callLuaFunctionWithString(3, "lost");
		assertEquals("cocos2dxActivity is null !!", ShadowLog.getLogsForTag("DMBridge").get(0).msg);
		assertTrue(lua().isEmpty());
	}
}
