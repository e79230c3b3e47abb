/*
 * Lets the user pick an avatar from the gallery and submit it together with a stored registration
 * form. onActivityResult decodes the picked image into bitmap. The submit button, once a bitmap
 * exists, disables itself and starts addServer on a worker thread. addServer posts the user id,
 * every entry of the prefs SharedPreferences file and the image as Base64 JPEG. ht either closes
 * this page and the earlier form pages on the reply "1", or re-enables the button and shows an
 * error. Subclasses replace the protected ids, endpoint, prefs name and finishForm.
 */
package com.ds.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ds.myecar.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

/**
* 代驾登记：选择头像并提交（保险、救援登记的头像页改用自己的布局、接口和登记信息）
*/
public class Drive_add_Head extends Activity {
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	/**
	 * Read in onCreate, so a subclass must assign these in its constructor, which runs before
	 * onCreate.
	 */
	protected int layout = R.layout.drive_add_head, backId = R.id.drive_back, imgId = R.id.drive_head_img,
			buttonId = R.id.add_head_button;
	protected String urlStr = "http://api.drive-service.example/index.aspx?ds=daijia&cm=add";
	protected String prefs = "drive";// 登记信息所在的SharedPreferences
	ImageView head_img, head_back;
	Button head_button;
	Bitmap bitmap;
	String responseMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		head_back = (ImageView) findViewById(backId);
		head_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		head_img = (ImageView) findViewById(imgId);
		head_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_PICK);// 打开相册
				in.setType("image/*");
				// The request code is not checked in onActivityResult; any RESULT_OK reply that
				// carries data is treated as a picked image.
				startActivityForResult(in, 1);
			}
		});
		head_button = (Button) findViewById(buttonId);
		head_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bitmap == null) {
					new AlertDialog.Builder(Drive_add_Head.this).setTitle("失败")
							.setMessage("请选择头像").setPositiveButton("确定", null).show();
				} else {
					// Stays disabled until ht handles a failure, because a success finishes the
					// page.
					head_button.setEnabled(false);// 提交中不再重复提交
					new Thread(addServer).start();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			try {
				// If opening or decoding the stream throws, bitmap keeps its previous value and
				// the preview does not change.
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				head_img.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 提交登记信息和头像
	Runnable addServer = new Runnable() {
		public void run() {
			HttpPost request = new HttpPost(urlStr);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The signed-in user's id from the "test" prefs, or "" when no one is signed in.
			params.add(new BasicNameValuePair("id", getSharedPreferences("test", MODE_PRIVATE).getString("id", "")));
			SharedPreferences info = getSharedPreferences(prefs, MODE_PRIVATE);
			// Each stored key becomes a form field carrying its value's toString, so the keys
			// saved on earlier pages decide the field names that are sent.
			for (Map.Entry<String, ?> e : info.getAll().entrySet()) {
				params.add(new BasicNameValuePair(e.getKey(), e.getValue().toString()));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 80; NO_WRAP keeps the Base64 text on a single line with no breaks.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			params.add(new BasicNameValuePair("img", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
			try {
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = getHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					responseMsg = EntityUtils.toString(response.getEntity());
					// Only a body of exactly "1" counts as success; any other body, a non-200
					// status or an exception sends message 2.
					ht.sendEmptyMessage(responseMsg.equals("1") ? 1 : 2);
				} else {
					ht.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ht.sendEmptyMessage(2);
			}
		}
	};

	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(Drive_add_Head.this, "提交成功", Toast.LENGTH_SHORT).show();
				finishForm();
				finish();
				break;
			case 2:
				head_button.setEnabled(true);
				new AlertDialog.Builder(Drive_add_Head.this).setTitle("失败")
						.setMessage("请稍后再试").setPositiveButton("确定", null).show();
				break;
			}
		}
	};

	// 关闭登记信息页和登记首页
	protected void finishForm() {
		// Finishes the activities held in the static info and index fields of the two earlier form
		// pages, so those fields must refer to open activities when a submission succeeds.
		Drive_add_information.info.finish();
		Drive_add_index.index.finish();
	}

	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
