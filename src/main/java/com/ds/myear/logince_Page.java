/*
 * Registers a new account from a phone number, an SMS code, a password typed twice and an optional
 * referrer. The code button starts a 60-second lockout on itself and posts RunDownload. That
 * runnable calls telServer on its own HandlerThread, and telServer reads a numeric status from the
 * code endpoint. The register button checks the fields and posts RunDownloads to call loginServer.
 * For any type other than "99" or "999", loginServer stores id and phone in the "test"
 * preferences. Type "0" then chains into hongbao on a further thread; hongbao reads that stored id
 * and navigates only when a price comes back. The static url is shared with login_Page and decides
 * the destination, either details_Page or TabMenu.
 */
package com.ds.myear;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/* 注册  */
@SuppressLint("ResourceAsColor")
public class logince_Page extends Activity implements View.OnClickListener {
	private Button log_ma,loginbutton;

	private ImageView login_back;

	private EditText log_tel, log_telma, log_pwd, log_pwds,tjname;

	/**
	 * Copied from the form in onClick and read later by the worker runnables, so each tap
	 * overwrites what the next request sends.
	 */
	private String tel, telma, pwd, pwds,referrer;
	
	private String responseMsg = "";
	
	/**
	 * Holds the integer parsed from the code endpoint's reply.
	 */
	private int codeStatus;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Both limits are 30000 ms, applied by getHttpClient to every request here.
	 */
	private static final int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
	
	private static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟
	
	private Handler handler;
	
	String dpid = "";//店铺id
	
	/**
	 * Set by login_Page just before this screen starts. A non-empty value means success should go
	 * to details_Page.
	 */
	public static String url="";

	/**
	 * Filled only by hongbao from the "pric" field, then copied to a static price field of the
	 * destination screen.
	 */
	String price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logince_page);
		Bundle bundle = getIntent().getExtras();
		// Only dpid is read from extras here; url keeps the value already placed in the static
		// field.
		if (!url.equals("")) {
			dpid = bundle.getString("dpid");
			System.out.println("登录获取=url==" + url);
			System.out.println("获取=dpid==" + dpid);
		}	
		inn();
	}

	public void inn() {
		log_ma = (Button) findViewById(R.id.log_ma);
		log_tel = (EditText) findViewById(R.id.name);
		log_telma = (EditText) findViewById(R.id.log_telma);

		loginbutton = (Button) findViewById(R.id.logincebutton);

		login_back = (ImageView) findViewById(R.id.logince_back);

		tjname = (EditText) findViewById(R.id.tjname);
		tjname.setOnClickListener(this);
		
		log_pwd = (EditText) findViewById(R.id.pwd);
		log_pwd.setKeyListener(DialerKeyListener.getInstance());

		// Both password fields take the same key listener, so pwd and pwds are typed under the
		// same character limits.
		log_pwds = (EditText) findViewById(R.id.pwds);
		log_pwds.setOnClickListener(this);
		log_pwds.setKeyListener(DialerKeyListener.getInstance());
		login_back.setOnClickListener(this);
		loginbutton.setOnClickListener(this);
		log_ma.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.logince_back:
			fanhui();
			break;

		case R.id.log_ma:
			tel = log_tel.getText().toString();
			System.out.println("tel===" + tel);
			// Only emptiness is checked, so any non-empty text is sent as the phone number.
			if (tel.equals("")) {
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请输入正确的手机号")
				.setPositiveButton("确定", null).show();
			} else {
				// The button is disabled and recoloured at once. mRunnable is queued on the view
				// to undo this after 60 * 1000 = 60000 ms, limiting code requests to one per
				// minute.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						log_ma.setEnabled(false);
						log_ma.setTextColor(Color.parseColor("#FFFFFF"));	
						log_ma.postDelayed(mRunnable, 60*1000);
					}
				});
				// The request runs on a new HandlerThread so the UI thread never blocks on the
				// network.
				HandlerThread one = new HandlerThread("验证");
				one.start();
				handler = new Handler(one.getLooper());
				handler.post(RunDownload);
			} 
			break;

		case R.id.logincebutton:
			tel = log_tel.getText().toString();
			telma = log_telma.getText().toString();
			pwd = log_pwd.getText().toString();
			pwds = log_pwds.getText().toString();
			referrer = tjname.getText().toString();
			// Only whether each password is empty is logged; the text itself is masked.
			System.out.println("pwd===" + (pwd.equals("") ? "" : "***"));
			System.out.println("pwds==" + (pwds.equals("") ? "" : "***"));
			if (tel.equals("") || telma.equals("") || pwd.equals("")
					|| pwds.equals("")) {
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请输入注册信息")
				.setPositiveButton("确定", null).show();
			} else {
				// Example: "1234" and "1243" differ, so a mismatch toast shows and no request is
				// made.
				if (pwd.equals(pwds)) {
					HandlerThread ones = new HandlerThread("注册");
					ones.start();
					handler = new Handler(ones.getLooper());
					handler.post(RunDownloads);
				} else {
					Toast.makeText(this, "两次密码不匹配", Toast.LENGTH_LONG).show();
				}
			}
			break;

		// Any other view using this listener clears the shared url and closes the screen.
		default:
			url="";
			finish();
			break;
		}
	}

	/**
	 * Clears the shared url and finishes, returning to whatever screen lies below in the task.
	 */
	public void fanhui() {
		url="";
		finish();
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent event) {
		if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fanhui();
			System.out.println("按键返回");
		}
		return false;
	}

	Runnable RunDownload = new Runnable() {
		@Override
		public void run() {
			try {
				System.out.println("tel======" + tel);
				telServer(tel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Restores the code button after the lockout posted in onClick.
	 */
	Runnable mRunnable = new Runnable(){
	     @Override
	     public void run() {
	    	 log_ma.setEnabled(true);		
	    	 log_ma.setTextColor(Color.parseColor("#C62F34"));
	     }
	};
	
	Runnable RunDownloads = new Runnable() {
		@Override
		public void run() {
			try {
				loginServer(tel, telma, pwd,referrer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable hongbao = new Runnable() {
		@Override
		public void run() {
			try {
				hongbao();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Posts phone, code, pwd and referrer (as "p") to the same endpoint login_Page uses. It
	 * returns true for any HTTP 200 reply, and RunDownloads ignores the result.
	 */
	private boolean loginServer(String tel, String telma, String pwd,String referrer) {
		boolean loginValidate = false;
		String urlStr = "https://api.example/index.aspx?ds=user&cm=login";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", tel));
		params.add(new BasicNameValuePair("code", telma));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("p", referrer));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = this.getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println("responseMsg==="+responseMsg);
				JSONObject jsonObj = new JSONObject(responseMsg);
				// Called only so a reply without "id" throws JSONException, which skips to the
				// catch before any type handling.
				jsonObj.getString("id");
				String type = jsonObj.getString("type");
				// The values "99" and "999" each show an alert and leave the user here with
				// nothing stored; any other type counts as success.
				if (type.equals("99")) {
					new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("验证码错误")
					.setPositiveButton("确定", null).show();
				} else if(type.equals("999")){
					new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("注册失败")
					.setPositiveButton("确定", null).show();
				}else{
					SharedPreferences.Editor editor = getSharedPreferences(
							"test", Context.MODE_PRIVATE).edit();
					// Committing the clear first drops every key left by an earlier account before
					// the new id and phone are saved.
					editor.clear();
					editor.commit();
					editor.putString("id", jsonObj.getString("id"));
					editor.putString("phone", jsonObj.getString("phone"));
					editor.commit();
					Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
					// Example: type "0" stores the account, then hongbao runs on another new
					// thread and does the navigation. Any other success type navigates right away.
					if (type.equals("0")) {
						HandlerThread ones2 = new HandlerThread("获取红包");
						ones2.start();
						handler = new Handler(ones2.getLooper());
						handler.post(hongbao);
					} else {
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
			e.printStackTrace();
		}
		return loginValidate;
	}

	/**
	 * The reply body must be a bare integer, or parseInt throws and the catch only logs it. A
	 * value of 1 shows a wait-for-code toast, and any other number shows an already-registered
	 * dialog.
	 */
	private boolean telServer(String tel) {
		boolean loginValidate = false;
		String urlStr = "https://api.example/index.aspx?ds=user&cm=code";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("手机号=="+tel);
		params.add(new BasicNameValuePair("phone", tel));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = this.getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				codeStatus = Integer.parseInt(responseMsg);
				if (codeStatus==1) {
					Toast.makeText(this, "请等待验证码", Toast.LENGTH_LONG).show();
				} else {
					new AlertDialog.Builder(this).setTitle("失败")
					.setMessage("该手机号已注册").setPositiveButton("确定", null).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginValidate;
	}

	/**
	 * Builds a new client for each request with the 30-second connect and read timeouts.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
	
	/**
	 * Relies on loginServer having committed the new id to "test" first. The city comes from the
	 * "gps" preferences, or an empty string if unset. When "pric" is empty no navigation happens
	 * and the user stays here.
	 */
	private boolean hongbao() {
		boolean loginValidate = false;
		String urlStr = "https://api.example/index.aspx?ds=user&cm=hongbao";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences preferences = getSharedPreferences("test", MODE_PRIVATE);
		String id = preferences.getString("id", "");
		params.add(new BasicNameValuePair("id", id));
		SharedPreferences preferences1 = getSharedPreferences("gps", MODE_PRIVATE);
		String gps = preferences1.getString("gps", "");
		params.add(new BasicNameValuePair("city", gps));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = this.getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				JSONObject json = new JSONObject(responseMsg);
				if (!json.getString("pric").equals("")) {
					price = json.getString("pric");
					System.out.println("红包价格=="+price);
					if (!url.equals("")) {
						// 传值给 详情
						Bundle bundle2 = new Bundle();
						bundle2.putString("dpid", "" + dpid);
						// The static price is set before the activity starts so the destination
						// can read it on creation.
						details_Page.price=price;
						Intent in = new Intent(this, details_Page.class);
						in.putExtras(bundle2);
						startActivity(in);
						url="";
						finish();
					} else {
						TabMenu.price=price;
						Intent in = new Intent(this, TabMenu.class);
						startActivity(in);
						finish();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginValidate;
	}
}
