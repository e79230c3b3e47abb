/*
 * Shows the signed-in user's nickname, sex and phone number. onCreate reads the user id from the
 * "test" prefs, wires the back and car buttons, and starts perServer on a worker thread.
 * infoServer posts the id, stores the three JSON fields in activity fields and sends message 0,
 * and messageHandler copies them into the views on the main thread. If the request fails or a
 * field is missing, no message is sent and the views keep their layout text.
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Personal_xinxi extends Activity {
	ImageView per_xin_break;
	TextView xx_name,xx_sex,xx_tel;
	RelativeLayout mycar;//我的爱车
	String id;
	String name,sex,phone;
	private static final int REQUEST_TIMEOUT = 5*1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000; // 设置等待数据超时10秒钟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_xinxi);
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// "" when no one is signed in; the request is still sent with that empty id.
		id = sharedPreferences.getString("id", "");
		per_xin_break = (ImageView) findViewById(R.id.per_xin_break);
		per_xin_break.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		xx_name = (TextView) findViewById(R.id.xx_name);
		xx_sex = (TextView) findViewById(R.id.xx_sex);
		xx_tel = (TextView) findViewById(R.id.xx_tel);
		mycar = (RelativeLayout) findViewById(R.id.mycar);
		mycar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Personal_xinxi.this, add_car.class);
				startActivity(in);
			}
		});
		// The lookup runs off the main thread, because Android does not allow network calls there.
		new Thread(perServer).start();
	}
	/**
	 * 信息发送线程
	 */
	Runnable perServer = new Runnable() {
		@Override
		public void run() {
			try {
				infoServer(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so its messages run where the
	 * views can be updated.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				xx_name.setText(name);//昵称
				// Only "1" shows 男; any other value, including "" or "0", shows 女.
				if (sex.equals("1")){
					xx_sex.setText("男");
				} else {
					xx_sex.setText("女");
				}
				xx_tel.setText(phone);//联系方式
				break;
			default:
				break;
			}
		}
	};
	/*--查询个人信息--*/
	private boolean infoServer(String id) {
		boolean loginValidate = false;
		String urlStr = "https://api.appserver.example/index.aspx?ds=user&cm=info";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				// Set as soon as the server answers 200, even if parsing fails afterwards;
				// perServer ignores the returned value.
				loginValidate = true;
				String responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				JSONObject jsonObj = new JSONObject(responseMsg);
				// getString throws when a key is missing. The outer catch then swallows the
				// exception, so message 0 is never sent.
				phone = jsonObj.getString("phone");//联系方式
				name = jsonObj.getString("name");//昵称
				sex = jsonObj.getString("sex");
				messageHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginValidate;
	}
	/**
	 * 创建HttpClient对象
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置请求超时5秒钟
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		// 设置等待数据超时10秒钟
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
