/*
 * Checks a server-side version.xml for a newer app build. checkUpdate starts checkRun on a new
 * thread, which calls versionServer to fetch and parse version, name and apkurl. checkRun compares
 * version with the installed versionCode and sends ht 0 for a newer build, 1 for up to date or 2
 * for any failure. ht then shows a download prompt or a toast through the given context.
 */
package com.ds.myear;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/*--检查版本更新--*/
public class UpdateVersionService {
	private String url;//version.xml地址
	private Context context;
	String version,name,apkurl;//服务器上的版本号、版本名、下载地址
	private static final int REQUEST_TIMEOUT = 5*1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000; // 设置等待数据超时10秒钟
	/**
	 * The context is used to show an AlertDialog, so it needs to be an Activity context.
	 */
	public UpdateVersionService(String url, Context context) {
		this.url = url;
		this.context = context;
	}
	public void checkUpdate() {
		new Thread(checkRun).start();
	}
	Runnable checkRun = new Runnable() {
		@Override
		public void run() {
			try {
				if (versionServer()) {
					int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Compared as integers: a server "12" against an installed 11 sends 0. A
					// missing or non-numeric version throws, and the catch sends 2.
					if (Integer.parseInt(version) > code) {
						ht.sendEmptyMessage(0);
					} else {
						ht.sendEmptyMessage(1);
					}
				} else {
					ht.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ht.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * Binds to the looper of the thread that constructs this object, so it must be built on the
	 * main thread for the dialogs and toasts to work.
	 */
	private Handler ht = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				new AlertDialog.Builder(context).setTitle("提示").setMessage("发现新版本" + name + "，是否下载更新？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hands the download address to whatever app handles ACTION_VIEW
								// for it.
								Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(apkurl));
								context.startActivity(in);
							}
						}).setNegativeButton("取消", null).show();
				break;
			case 1:
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/*--读取服务器上的version.xml--*/
	private boolean versionServer() throws Exception {
		HttpGet request = new HttpGet(url);
		HttpResponse response = getHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() != 200) {
			return false;
		}
		String responseMsg = EntityUtils.toString(response.getEntity());
		System.out.println(responseMsg);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(responseMsg));
		// Walks every parser event and reads the text of any version, name or url start tag at any
		// depth. A repeated tag overwrites the earlier value, and a missing tag leaves its field
		// unchanged (null at first).
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				if (parser.getName().equals("version")) {
					version = parser.nextText();
				} else if (parser.getName().equals("name")) {
					name = parser.nextText();
				} else if (parser.getName().equals("url")) {
					apkurl = parser.nextText();
				}
			}
		}
		// True once a 200 reply parses, even if some tags were absent.
		return true;
	}
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
