/*
 * Shows a fixed remote web page in a WebView with JavaScript turned on, and shows a progress bar
 * while a page loads. The bar is hidden again when the page finishes or the load reports an error.
 * Page scripts can reach a small Java object under the name "demo". The back key first steps back
 * through the WebView's history, and closes the activity only when there is no history left.
 */
package com.ds.myear;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ds.myecar.R;

public class Illegal_Page extends Activity {
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private WebView webview;
	private String weburl = "";
	ProgressBar progressBar;
	ImageView details_back;
	Button gps;
	String dpid;
	String id;
	String str="error";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal);
		
		// 获取内容
		webview = (WebView) findViewById(R.id.illegalwebview);
		progressBar = (ProgressBar) findViewById(R.id.illegalprogressBar);
		webview.getSettings().setJavaScriptEnabled(true);
		weburl = "http://m.cheshouye.com/api/weizhang/";
		webview.loadUrl(weburl);
		webview.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});

	// Page scripts reach this object as window.demo; on API 17 and above only methods marked
	// @JavascriptInterface can be called from script.
	webview.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
	}

	public class DemoJavaScriptInterface {

	    DemoJavaScriptInterface() {
	    }
	    @JavascriptInterface
	    public String clickOnAndroid(String js) {
	        return str;
	    }

	}
	/**
	 * Returns true when a history step consumed the key; otherwise it finishes the activity and
	 * still hands the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 按下时网页已后退的返回键不跟踪（onKeyDown 返回 true 前没有调用 super），抬起时不再关闭页面
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && event.isTracking()) {
			fanhui();
			System.out.println("按键返回");
		}
		// Returns false in every case, so the key-up is never reported as consumed.
		return false;
	}

	public void fanhui() {
		finish();
	}


}
