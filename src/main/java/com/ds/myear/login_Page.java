/*
 * Signs a user in by phone number and password and then sends them on to the next screen. The
 * login button copies both fields and posts RunDownloads to a new HandlerThread, which calls
 * loginServer. loginServer sends a form POST. If the reply is HTTP 200, has a non-empty id and
 * echoes the typed phone, the "test" preferences are replaced with that id and phone, and the user
 * goes to details_Page or TabMenu. The static url acts as a flag shared with the register and
 * recovery screens. Its value decides both whether extras are read and where success leads.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ds.myecar.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/* 登陆  */
public class login_Page extends Activity implements View.OnClickListener {
	
	private ImageView login_back;

	private EditText log_pwd, log_tel;

	private Button loginbutton, longce;

	/**
	 * Set on the UI thread in onClick before RunDownloads is posted, then read by that runnable on
	 * the worker thread.
	 */
	private String tel, pwd;

	private String responseMsg = "";
	
	private ProgressDialog progressDialog = null;
	
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	
	private Handler handler;
	
	/**
	 * Stays empty unless onCreate saw a non-empty url, and an empty value sends register and
	 * recovery off without extras.
	 */
	String dpid = "";//店铺id
	
	/**
	 * Static, so it outlives this instance: a non-empty value marks a login started from a detail
	 * page. It is cleared after being handed to another screen, on back, or after success.
	 */
	public static String url="";

	RelativeLayout zhaohui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		Bundle bundle = getIntent().getExtras();
		// Extras are read only when url was already set before launch, so such a launch must carry
		// "dpid" and "url"; otherwise dpid stays empty.
		if (!url.equals("")) {
			dpid = bundle.getString("dpid");
			url=bundle.getString("url");
			System.out.println("登录获取=url==" + url);
			System.out.println("获取=dpid==" + dpid);
		}
		inn();
	}

	public void inn() {
		log_tel = (EditText) findViewById(R.id.log_tel);

		loginbutton = (Button) findViewById(R.id.loginbutton);

		login_back = (ImageView) findViewById(R.id.login_back);

		log_pwd = (EditText) findViewById(R.id.log_pwd);
		// Restricts typing to dialer characters such as digits.
		log_pwd.setKeyListener(DialerKeyListener.getInstance());
		longce = (Button) findViewById(R.id.longce);

		zhaohui = (RelativeLayout) findViewById(R.id.zhaohui);
		zhaohui.setOnClickListener(this);
		longce.setOnClickListener(this);
		login_back.setOnClickListener(this);
		loginbutton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent in;
		switch (v.getId()) {
		case R.id.longce:
			// With no shop id the register page opens on top of this screen. With one, url is
			// copied into logince_Page's static field and then cleared here, so only one screen
			// holds it, and this screen closes.
			if (dpid.equals("")) {
				in = new Intent(this, logince_Page.class);
				startActivity(in);
			} else {
				Bundle bundle2 = new Bundle();
				bundle2.putString("dpid", "" + dpid);
				in = new Intent(this, logince_Page.class);
				in.putExtras(bundle2);
				logince_Page.url=url;
				url="";
				startActivity(in);
				finish();
			}
			break;

		case R.id.login_back:
			fanhui();
			break;

		case R.id.zhaohui:

			if (dpid.equals("")) {
				in = new Intent(this, logince_zhao.class);
				startActivity(in);
				finish();
			} else {
				Bundle bundle2 = new Bundle();
				bundle2.putString("dpid", "" + dpid);
				in = new Intent(this, logince_zhao.class);
				in.putExtras(bundle2);
				logince_zhao.url=url;
				url="";
				startActivity(in);
				finish();
			}

			break;

		case R.id.loginbutton:
			tel = log_tel.getText().toString();
			pwd = log_pwd.getText().toString();
			// Only emptiness is checked; with either field blank no request is sent.
			if (tel.equals("") || pwd.equals("")) {
				Toast.makeText(this, "请输入登录信息", Toast.LENGTH_LONG).show();
			} else {
				// Each tap starts its own HandlerThread, so the network call runs off the UI
				// thread.
				HandlerThread ones = new HandlerThread("登录");
				ones.start();
				handler = new Handler(ones.getLooper());
				handler.post(RunDownloads);
			}

			break;
		default:
			finish();
			break;
		}
	}

	public void fanhui() {
		url="";
		Intent in = new Intent(this, TabMenu.class);
		startActivity(in);
		finish();
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent event) {
		// Acts only on the first, non-repeated back event. It returns false, so the event is not
		// reported as consumed.
		if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fanhui();
			System.out.println("按键返回");
		}
		return false;
	}
	
	Runnable RunDownloads = new Runnable() {
		@Override
		public void run() {
			try {
				loginServer(tel, pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true for any HTTP 200 reply, even when id is empty or the phone does not match.
	 * Network or JSON errors land in the catch and return false.
	 */
	private boolean loginServer(String tel, String pwd) {
		boolean loginValidate = false;
		String urlStr = "https://api.example/index.aspx?ds=user&cm=login";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", tel));
		params.add(new BasicNameValuePair("pwd", pwd));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = this.getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				JSONObject jsonObj = new JSONObject(responseMsg);
				String id = jsonObj.getString("id");
				if (id.equals("")) {
					Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
				} else {
					String phone = jsonObj.getString("phone");
					// If the echoed phone differs from the typed one, nothing is stored and no
					// message or navigation follows.
					if (phone.equals(tel)) {
						SharedPreferences.Editor editor = getSharedPreferences(
								"test", Context.MODE_PRIVATE).edit();
						// The first commit wipes all keys from any earlier account before id and
						// phone are written.
						editor.clear();
						editor.commit();
						editor.putString("id", jsonObj.getString("id"));
						editor.putString("phone", jsonObj.getString("phone"));
						editor.commit();
						Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();

						// Opened from a detail page, url is non-empty, so details_Page gets dpid
						// and url is reset. Otherwise TabMenu opens.
						if (!url.equals("")) {
							// 传值给 详情
							Bundle bundle2 = new Bundle();
							bundle2.putString("dpid", "" + dpid);
							Intent in = new Intent(this, details_Page.class);
							in.putExtras(bundle2);
							startActivity(in);
							url="";
							finish();
						} else {
							Intent in = new Intent(this, TabMenu.class);
							startActivity(in);
							finish();
						}
					}
				}
			}

		} catch (Exception e) {
			Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return loginValidate;
	}

	/**
	 * A fresh client per request: 5000 ms to connect, 10000 ms waiting for data.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
