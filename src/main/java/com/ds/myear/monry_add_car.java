/*
 * Adds a bank card for the current user by posting the holder name, card number and bank name,
 * together with the id stored in the "test" SharedPreferences, to the server. onClick checks that
 * the three fields are filled and starts a plain Thread running perServer, which calls infoServer
 * off the UI thread. infoServer reports back through messageHandler: message 0 opens monry_index
 * and closes this screen, and message 1 shows a retry dialog.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class monry_add_car extends Activity implements OnClickListener {
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	/**
	 * money_yh holds the bank name, which is sent as bank_name.
	 */
	EditText money_name,money_card,money_yh;
	Button money_car_add;
	String name,carid,cartype;
	ImageView car_break;
	/**
	 * id is read once in onCreate and is an empty string if the preference was never written.
	 */
	String responseMsg,id; 
	TextView moneyzhuan;
	EditText add_money_zhuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_add_card);
		SharedPreferences prefs = getSharedPreferences("test", Context.MODE_PRIVATE);
		 id = prefs.getString("id", "");
		inn();
	}
	
	public void inn() {
		money_name = (EditText) findViewById(R.id.money_name);
		// The text fields' clicks land in onClick's default case, which does nothing.
		money_name.setOnClickListener(this);
		money_card = (EditText) findViewById(R.id.money_card);
		money_card.setOnClickListener(this);
		money_yh = (EditText) findViewById(R.id.money_yh);
		money_yh.setOnClickListener(this);
		car_break = (ImageView) findViewById(R.id.car_break);
		car_break.setOnClickListener(this);
		money_car_add = (Button) findViewById(R.id.money_car_add);
		money_car_add.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {

		case R.id.car_break:
			this.finish();
			break;
		case R.id.money_car_add:
			name = money_name.getText().toString();
			carid = money_card.getText().toString();
			cartype = money_yh.getText().toString();
			// Only emptiness is checked, with no format check on the card number.
			if (!name.equals("") && !carid.equals("") && !cartype.equals("")) {
				System.out.println("银行="+cartype);
				// Each tap starts a new thread. The values just read into name, carid and cartype
				// are what perServer sends.
				new Thread(perServer).start();
			}else{
				new AlertDialog.Builder(monry_add_car.this).setTitle("失败").setMessage( "请填写相关信息").setPositiveButton("确定",null).show();
			}
			break;

		default:
			break;
		}
	}
	
	Runnable perServer = new Runnable() {

		@Override
		public void run() {
			try {
				infoServer(id ,name ,carid, cartype);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Returns true on HTTP 200 regardless of body, and perServer ignores the result. A body of "1"
	 * counts as success, while any other body or any exception sends message 1. A non-200 status
	 * sends no message, so the user sees nothing.
	 */
	private boolean infoServer(String id, String name, String carid, String type ) {
		boolean loginValidate = false;
		String urlStr = "https://server.example/index.aspx?ds=user&cm=bankinsert";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("bank_user_name",name));
		params.add(new BasicNameValuePair("bank_num", carid)); // 发送银行卡号
		params.add(new BasicNameValuePair("bank_name", type)); // 发送银行名称
		System.out.println("id====="+id);
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println("===" + responseMsg);
				if (responseMsg.equals("1")) {
					// Message 0 is queued before the toast runnable, and both run on the main
					// thread.
					messageHandler.sendEmptyMessage(0);
					// 子线程没有Looper，Toast需在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(monry_add_car.this, "修改成功",Toast.LENGTH_LONG).show();
						}
					});
				} else {
					messageHandler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageHandler.sendEmptyMessage(1);
		}
		return loginValidate;

	}
	
	/**
	 * Created with the no-argument constructor during field initialisation on the main thread, so
	 * it binds to the main looper and handleMessage runs there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Replaces this screen with monry_index.
			case 0:
				Intent in = new Intent(monry_add_car.this, monry_index.class);
				startActivity(in);
				finish();
			

				break;
			case 1:
				new AlertDialog.Builder(monry_add_car.this).setTitle("失败").setMessage("请稍后再试").setPositiveButton("确定",null).show();
				break;

			}
		}
	};

	/**
	 * 设置连接超时5秒钟，等待数据超时10秒钟
	 */
	public HttpClient getHttpClient() {
		// Builds a fresh client for each call, with a 5 s connect timeout and a 10 s read timeout.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
