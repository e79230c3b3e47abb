/*
 * Shows one designated driver's details for the "id" intent extra. onCreate binds the views and,
 * only when isNet reports a connection, starts delServer on a worker thread, which posts the id
 * and parses the reply into activity fields. Message 1 on ht copies those fields into the views
 * and starts the avatar download through LTAsyncImageLoader. Without a network only a toast is
 * shown and the views keep their layout contents.
 */
package com.ds.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.LTAsyncImageLoader;
import com.dingshen.imgscroll.isNet;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代驾详细信息
 */
public class Drive_Del extends Activity {
	private static final int REQUEST_TIMEOUT = 5*1000;//设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000;  //设置等待数据超时时间10秒钟
	private TextView del_name,del_sex,del_ji,del_nian,del_jj,del_lc;
	RatingBar del_fen;
	ImageView del_img;
	ImageView drive_back;
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	isNet is = new isNet();
	String responseMsg;
	/**
	 * Written by the worker thread in delServer and read by ht on the main thread; sending message
	 * 1 after the writes is what lets the handler see the filled values.
	 */
	String id,img,name,jialing,jibie,fen,jj,sex,lc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_del);
		inn();
		Bundle extras = getIntent().getExtras();
		id = extras.getString("id");
		if(is.isNetwordAvaliable(getApplicationContext())){
			// The request runs off the main thread, because Android does not allow network calls
			// on the main thread.
			new Thread(delServer).start();
		}else{
			Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		}
	}
	public void inn(){
		drive_back = (ImageView) findViewById(R.id.drive_back);
		drive_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		del_img = (ImageView) findViewById(R.id.del_img);
		del_name = (TextView) findViewById(R.id.del_name);
		del_sex = (TextView) findViewById(R.id.del_sex);
		del_ji = (TextView) findViewById(R.id.del_ji);
		del_nian = (TextView) findViewById(R.id.del_nian);
		del_jj = (TextView) findViewById(R.id.del_jj);
		del_lc = (TextView) findViewById(R.id.del_lc);
		del_fen = (RatingBar) findViewById(R.id.del_fen);
	}
	Runnable delServer = new Runnable(){
		@Override
		public void run() {
			try{
				delServer(id);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	//获取代驾详细信息
	private boolean delServer(String id) {
		// Records only that the server answered 200, whatever the body holds; the delServer
		// Runnable ignores the returned value.
		boolean loginValidate = false;
		String urlStr = "http://api.drive-service.example/index.aspx?ds=daijia&cm=del";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			//如果状态码为200 ,就是正常返回
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				try {
					// Expects a JSON object with a "ds" array of driver rows. Each row with a
					// non-empty id overwrites all the fields and sends message 1, so when several
					// rows match, the views end up showing the values written last.
					JSONArray jsonObjs = new JSONObject(responseMsg).getJSONArray("ds");
					for(int i = 0 ; i < jsonObjs.length() ; i++){
						JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
						// optString returns "" for a missing key, so rows without an id are
						// skipped.
						if (!jsonObj.optString("id").equals("")) {
							img = jsonObj.optString("img");
							name = jsonObj.optString("name");
							jialing = jsonObj.optString("jialing");
							jibie = jsonObj.optString("jibie");
							fen = jsonObj.optString("fen");
							jj = jsonObj.optString("doc");
							sex = jsonObj.optString("xingbie");
							lc = jsonObj.optString("licheng");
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
	private Handler ht = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// The picture address is the img field followed by the fixed suffix ":500:500".
				String tou="http://img.drive-service.example/img/read.aspx?id="+img+":500:500";
				asyncImageLoader.loadDrawable(tou, new LTAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							del_img.setImageBitmap(imageDrawable);
						} else {
							new AlertDialog.Builder(Drive_Del.this)
									.setTitle("图片加载超时")
									.setMessage("图片加载超时，请检查网络，或图片已被删除!")
									.create().show();
						}
					}

					// Required by the interface; LTAsyncImageLoader only calls the Bitmap
					// overload.
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					}
				});
				del_name.setText(name);
				del_sex.setText(sex);
				// The level gets 证 appended and the mileage gets 米 appended to the raw server
				// strings.
				del_ji.setText(jibie+"证");
				del_nian.setText(jialing);
				del_jj.setText(jj);
				del_lc.setText(lc+"米");
				// An empty score shows 2 stars. Otherwise the string is parsed as a float, so
				// "4.5" shows four and a half stars.
				if (fen.equals("")) {
					del_fen.setRating(2.0f);
				} else {
					del_fen.setRating(Float.parseFloat(fen));
				}
				break;
			}
		}
	};
	/**
	 * Builds a new client on each call, with a 5000 ms connect timeout and a 10000 ms data
	 * timeout.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
