/*
 * Lets a user reset a forgotten password in two server round trips. First, a phone number is
 * posted to request a verification code. Then the phone, code, new password and confirmation are
 * posted to change the password. Each tap that sends a request starts a new HandlerThread, points
 * the shared handler field at its looper, and posts a Runnable that reads the tel, telma, pwd and
 * pwds fields captured on the UI thread. A reply of 1 to the code request disables the code button
 * for sixty seconds. A successful change, the back image or the back key returns to login_Page
 * after clearing the static url.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ds.myecar.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class logince_zhao extends Activity implements OnClickListener {
	/**
	 * Both timeouts are applied in getHttpClient: a connection must open within 5000 ms, and a
	 * read may wait at most 10000 ms for data.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	/**
	 * Because it is static, the value outlives this activity. Every exit path here resets it to
	 * empty, and onCreate reads the dpid extra only when it is non-empty.
	 */
	public static String url = "";
	private String tel; // 手机号
	private EditText zhao_tel; // 手机
	private EditText zhao_telma; // 验证码
	private EditText zhao_pwd; // 新密码
	private EditText zhao_pwds; // 确认密码

	private Button zhao_but; // 确认按钮

	private Button zhao_ma; // 获取验证码按钮
	private ImageView zhao_break; // 返回
	private String responseMsg = ""; // 返回的数据
	private int resultCode; // 返回代码值

	String dpid = "";
	private String telma;
	private String pwd;
	private String pwds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_zhaohui);
		Bundle bundle = getIntent().getExtras(); // 获取数据
		// When url is empty the extras bundle is never touched, so the screen also opens without
		// any extras.
		if (!url.equals("")) {
			dpid = bundle.getString("dpid");
			System.out.println("登录获取=url==" + url);
			System.out.println("获取=dpid==" + dpid);
		}

		inn();
	}

	/**
	 * 获取各个控件
	 */
	public void inn() {
		zhao_ma = (Button) findViewById(R.id.zhao_ma);
		zhao_tel = (EditText) findViewById(R.id.zhao_tel);
		zhao_telma = (EditText) findViewById(R.id.zhao_telma);
		zhao_but = (Button) findViewById(R.id.zhao_but);
		zhao_break = (ImageView) findViewById(R.id.zhao_break);
		zhao_pwd = (EditText) findViewById(R.id.zhao_pwd);
		// DialerKeyListener restricts input to phone-dialer characters such as digits, so letters
		// cannot be typed into either password field.
		zhao_pwd.setKeyListener(DialerKeyListener.getInstance());
		zhao_pwds = (EditText) findViewById(R.id.zhao_pwds);
		// Clicks on this field reach onClick's zhao_pwds case, which does nothing. Without that
		// case they would fall to the default branch, which closes the screen.
		zhao_pwds.setOnClickListener(this);
		zhao_pwds.setKeyListener(DialerKeyListener.getInstance());
		zhao_break.setOnClickListener(this);
		zhao_but.setOnClickListener(this);
		zhao_ma.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhao_break: // 返回
			fanhui();
			break;
		case R.id.zhao_ma: // 验证码
			// Captured on the UI thread into the field that RunDownload later reads on the worker
			// thread.
			tel = zhao_tel.getText().toString();
			System.out.println("tel===" + tel);
			if (!tel.equals("")) {
				// A fresh thread is created on every tap. getLooper returns null for a thread that
				// is not running, which is why start comes first.
				HandlerThread one = new HandlerThread("验证");
				one.start(); // 必须要先启动线程
				handler = new Handler(one.getLooper());
				handler.post(RunDownload);
			} else {// 手机号为空，弹出提示框
				new AlertDialog.Builder(logince_zhao.this).setTitle("提示").setMessage("请输入正确的手机号").setPositiveButton("确定", null).show();
			}
			break;
		case R.id.zhao_but: // 确认
			tel = zhao_tel.getText().toString();
			telma = zhao_telma.getText().toString();
			pwd = zhao_pwd.getText().toString();
			pwds = zhao_pwds.getText().toString();
			System.out.println("pwd===" + pwd);
			System.out.println("pwds==" + pwds);
			// Only emptiness is checked here. Whether the code is correct is decided by the
			// server's reply.
			if (!tel.equals("") && !telma.equals("") && !pwd.equals("") && !pwds.equals("")) {
				// The two entries must match exactly before any request is made, yet both are
				// still sent as pwd1 and pwd2.
				if (pwd.equals(pwds)) {
					HandlerThread ones = new HandlerThread("修改密码");
					ones.start(); // 必须要先启动线程
					handler = new Handler(ones.getLooper());
					handler.post(RunDownloads);
				} else {
					Toast.makeText(logince_zhao.this, "两次密码不匹配", Toast.LENGTH_LONG).show();
				}

			} else {
				new AlertDialog.Builder(logince_zhao.this).setTitle("提示").setMessage("请输入修改信息").setPositiveButton("确定", null).show();

			}

			break;
		case R.id.zhao_pwds: // 确认密码：点击输入
			break;
		// Any other view id clears url and closes the screen without opening the login page.
		default:
			url = "";
			this.finish();
			break;
		}
	}

	/**
	 * 返回登录
	 */
	public void fanhui() {
		// Clearing url first means a later launch of this screen skips reading dpid.
		url = "";
		Intent in = new Intent(this, login_Page.class);
		this.startActivity(in);
		this.finish();
	}

	/**
	 * 安卓手机返回键监听
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first event of a back press (repeat count 0) is handled. Returning false
		// reports the key event as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fanhui();
			System.out.println("按键返回");
		}
		return false;
	}

	private ProgressDialog progressDialog = null;

	// 修改密码后台服务
	private boolean loginServer(String tel, String telma, String pwd, String pwds) {
		// Becomes true whenever the server answers HTTP 200, whatever the body says. RunDownloads
		// discards the result.
		boolean loginValidate = false;
		String urlStr = "https://server.example/index.aspx?ds=user&cm=pwdup";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", tel)); // 发送手机号
		params.add(new BasicNameValuePair("code", telma)); // 发送验证码
		params.add(new BasicNameValuePair("pwd1", pwd)); // 发送新密码
		params.add(new BasicNameValuePair("pwd2", pwds)); // 二次密码

		try {
			// The four pairs are form-encoded as UTF-8, in the order phone, code, pwd1, pwd2.
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			// A non-200 status shows no message and returns false. Timeouts and I/O errors go to
			// the catch block, which shows the failure dialog.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println("responseMsg===" + responseMsg);
				if (responseMsg.equals("1")) { // 1：修改成功；3：验证码错误；其他：修改失败

					Toast.makeText(logince_zhao.this, "修改成功", Toast.LENGTH_LONG).show();
					// 跳转到登录页面

					url = "";
					Intent in = new Intent(this, login_Page.class);
					this.startActivity(in);
					finish();

				} else if (responseMsg.equals("3")) {
					new AlertDialog.Builder(logince_zhao.this).setTitle("提示").setMessage("验证码输入错误").setPositiveButton("确定", null).show();
				} else {
					new AlertDialog.Builder(logince_zhao.this).setTitle("提示").setMessage("密码修改失败，请稍后再试").setPositiveButton("确定", null).show();
				}

			}
		} catch (Exception e) {
			new AlertDialog.Builder(logince_zhao.this).setTitle("提示").setMessage("密码修改失败，请稍后再试").setPositiveButton("确定", null).show();
			e.printStackTrace();
		}
		return loginValidate;

	}

	/**
	 * Shared by both request buttons and reassigned on each tap to the newest worker thread's
	 * handler.
	 */
	Handler handler;

	/**
	 * Runs on the verification HandlerThread and sends whatever tel held when it was last set by a
	 * tap.
	 */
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
	 * Reads the four fields set in onClick just before posting, so all values come from the same
	 * tap.
	 */
	Runnable RunDownloads = new Runnable() {

		@Override
		public void run() {
			try {
				loginServer(tel, telma, pwd, pwds);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// 获取验证码后台服务
	private boolean telServer(String tel) {
		// Returns true only on HTTP 200. The body is parsed as an integer: 1 starts the
		// sixty-second lockout, and any other integer shows the "not registered" dialog. A
		// non-numeric body throws NumberFormatException, which the catch swallows, so no message
		// appears.
		boolean loginValidate = false;
		String urlStr = "https://server.example/index.aspx?ds=user&cm=dscode";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("手机号==" + tel);
		params.add(new BasicNameValuePair("phone", tel)); // 发送手机号

		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);

				// 对服务器返回数据进行获取并解析
				resultCode = Integer.parseInt(responseMsg);
				if (resultCode == 1) {
					Toast.makeText(logince_zhao.this, "请等待验证码", Toast.LENGTH_LONG).show();
					
					
					//60秒内禁用按钮，子线程不能直接操作UI
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							zhao_ma.setEnabled(false);  
				            zhao_ma.setTextColor(Color.parseColor("#FFFFFF")); 
							// 1000*60 gives 60000 ms, after which mRunnable re-enables the button
							// on the UI thread.
							zhao_ma.postDelayed(mRunnable, 1000*60); 
						};
					});
				} else {
					new AlertDialog.Builder(logince_zhao.this).setTitle("失败").setMessage("该手机未注册").setPositiveButton("确定", null).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginValidate;

	}
	
	// 1分钟后恢复功能
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				zhao_ma.setEnabled(true);  
				zhao_ma.setTextColor(Color.parseColor("#C62F34")); 
			}

		};

	/**
	 * 设置连接超时5秒钟，等待数据超时10秒钟
	 */
	public HttpClient getHttpClient() {
		// A new client is built for every request, so each call gets both timeouts from its own
		// parameters.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

}
