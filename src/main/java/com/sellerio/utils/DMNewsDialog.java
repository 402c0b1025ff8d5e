package com.sellerio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The notice or customer service page: the title over a WebView that loads the url. A file input
 * on the page opens a chooser; the activity hands the picked file to DMNews.mUploadMessage.
 */
public class DMNewsDialog extends Dialog {

	public DMNewsDialog(final Activity activity, String url, String title) {
		super(activity);
		setTitle(title);
		WebView webView = new WebView(activity);
		webView.setWebChromeClient(new WebChromeClient() {
			// Called by the WebView for apps targeting below SDK 21.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				DMNews.mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				activity.startActivityForResult(Intent.createChooser(intent, null), DMNews.FILECHOOSER_RESULTCODE);
			}
		});
		webView.loadUrl(url);
		setContentView(webView);
	}
}
