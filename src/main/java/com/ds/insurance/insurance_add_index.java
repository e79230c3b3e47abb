/*
 * Shows the current user's own insurance record and lets the user start an application when none
 * exists. onCreate shows a progress dialog and starts perServer, which reads the "id" saved under
 * preferences "test" and calls driveindexServer. That method POSTs the id, copies each entry with
 * a non-empty id from the JSON "ds" array into instance fields, and signals handler ht. The
 * handler reads those fields on the main thread to fill the text views and start loading the
 * image. The add button opens insurance_add_information only once a parsed entry has left ids
 * empty.
 */
package com.ds.insurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.LTAsyncImageLoader;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class insurance_add_index extends Activity implements View.OnClickListener {
	String responseMsg;
	/**
	 * Null until a response is parsed, then the id of the last entry read, possibly empty.
	 */
	String ids;
	// 试超时时间;
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟;
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟;
	// 提示框;
	private ProgressDialog progressDialog = null;
	ImageView insurance_index_img;
	TextView add_drive_button;
	ImageView drive_index_back;
	private TextView del_index_name, del_index_jj, del_index_sex;
	TextView drive_index_state;
	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static insurance_add_index index;
	/**
	 * Written by the background request and read by the handler, which gets only a signal and not
	 * the values.
	 */
	String name, img, fen, jj, sex, jialing, lc, jibie, state;
	// 导入图片;
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_add_index);
		inn();
		index = this;
		progressDialog = ProgressDialog.show(this, "请稍等...", "加载中", true);
		new Thread(perServer).start();
	}

	public void inn() {
		// view初始话;
		add_drive_button = (TextView) findViewById(R.id.insurance_drive_button);
		add_drive_button.setOnClickListener(this);
		drive_index_back = (ImageView) findViewById(R.id.insurance_index_back);
		drive_index_back.setOnClickListener(this);
		del_index_name = (TextView) findViewById(R.id.insurance_index_name);
		del_index_jj = (TextView) findViewById(R.id.insurance_index_jj);
		del_index_sex = (TextView) findViewById(R.id.insurance_index_sex);
		drive_index_state = (TextView) findViewById(R.id.insurance_index_state);
		insurance_index_img = (ImageView) findViewById(R.id.insurance_index_img);
	}

	// 控件监听;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insurance_index_back:
			fanhui();
			break;
		// 控件操作;
		case R.id.insurance_drive_button:
			// Example: if the response has one entry with id "", ids becomes "" and the form
			// opens; before any response ids is null, so the click does nothing.
			if ("".equals(ids)) {
				Intent in = new Intent(this, insurance_add_information.class);
				startActivity(in);
			}
			break;
		default:
			this.finish();
			break;

		}
	}

	/**
	 * 请求服务装置;
	 *
	 */
	private boolean driveindexServer(String id) {
		HttpResponse httpResponse = null;
		String urlStr = "http://api.insurance.example/index.aspx?ds=chexian&cm=only";
		HttpPost request = new HttpPost(urlStr);
		// 请求参数列表;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		/* 建立一个NameValuePair数组，用于存储欲传送的参数 */
		params.add(new BasicNameValuePair("id", id));
		boolean loginValidate = false;
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = getHttpClient();
			httpResponse = client.execute(request);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(responseMsg);
				try {
					JSONArray jsonObjs = new JSONObject(responseMsg)
							.getJSONArray("ds"); // 声明一个JSONArray对象
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs// 得到相对应位置上的JSONObject对象
								.opt(i);
						// Overwritten for every entry, so after the loop ids reflects the last
						// entry.
						ids = jsonObj.optString("id");
						// 表单;
						if (!ids.equals("")) {
							img = jsonObj.optString("img");
							name = jsonObj.optString("name");
							fen = jsonObj.optString("fen");
							// 保险介绍;
							jj = jsonObj.optString("doc");
							sex = jsonObj.optString("xingbie");
							state = jsonObj.optString("state");

							// Sent once per non-empty entry; the handler reads whatever the fields
							// hold when it runs.
							ht.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginValidate;
	}

	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 导入图片;
				String imageUrl = "http://img.insurance.example/img/read.aspx?id="
						+ img + ":500:500";
				// 用户头像;
				asyncImageLoader.loadDrawable(imageUrl, new LTAsyncImageLoader.ImageCallback() {
					// Only the Bitmap overload does work; a null bitmap shows a timeout alert
					// instead of an image.
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {}
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							insurance_index_img.setImageBitmap(imageDrawable);
						} else {
							new AlertDialog.Builder(insurance_add_index.this)
									.setTitle("图片加载超时")
									.setMessage("图片加载超时，请检查网络，或图片已被删除!")
									.create().show();
						}
					}
				});
				del_index_name.setText(name);
				del_index_jj.setText(jj);
				// The raw sex code is displayed as received, unlike the list page's mapping.
				del_index_sex.setText(sex);
				// "0" means under review and "1" approved; any other state leaves the text
				// unchanged.
				if (state.equals("0")) {
					drive_index_state.setText("审核中,3个工作日内与您联系，请保持手机通畅。");
				} else if (state.equals("1")) {
					drive_index_state.setText("审核通过");// 0-“审核中” 1-“审核通过”

				}

				break;
			}
		}
	};

	Runnable perServer = new Runnable() {

		@Override
		public void run() {
			try {
				// Reads the id that another screen stores in the private preferences file "test",
				// defaulting to "".
				SharedPreferences preferences = insurance_add_index.this.getSharedPreferences("test", Context.MODE_PRIVATE);
				String id = preferences.getString("id", "");
				if (!driveindexServer(id)) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
						}
					});
				}
				// Dismissed after the request finishes whether or not it succeeded, since
				// driveindexServer catches its own exceptions.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	public void fanhui() {
		this.finish();

	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 当点击了返回键时
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 具体的操作代码
			fanhui();
			System.out.println("按键返回");
		}

		return false;

	}
}
