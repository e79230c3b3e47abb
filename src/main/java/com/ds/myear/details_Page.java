/*
 * Shows a shop's details for the "dpid" extra and lets the user add it to favourites. onCreate
 * binds the views, shows any pending red-packet amount once, and starts delServer on a worker
 * thread. delServer parses the shop rows into img, name, pf and doc and sends message 0, which ht
 * turns into view updates and an async picture load. The favourite button runs collectionServer
 * when a user id is stored; otherwise it opens login_Page with the dpid.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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

/**
 * 商家详情: the shop given by the "dpid" extra (name, rating, intro, picture), from shop/del. 收藏 adds it to the
 * signed-in user's favourites (user/collection type "2"); signed out, it opens the log-in, which comes back here.
 */
public class details_Page extends Activity {
	/** The red packet won on registering: shown once when this page opens, then cleared. */
	public static String price = "";
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	ImageView details_back;
	ImageView image_tu;
	TextView dpname;
	TextView dpgps;
	RatingBar dpfen;
	Button collection;
	String dpid;
	/**
	 * Start as "" and are replaced only by optString results, which are never null, so ht can call
	 * equals on them.
	 */
	String img = "", name = "", pf = "", doc = "";
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		details_back = (ImageView) findViewById(R.id.details_back);
		details_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		image_tu = (ImageView) findViewById(R.id.image_tu);
		dpname = (TextView) findViewById(R.id.dpname);
		dpfen = (RatingBar) findViewById(R.id.dpfen);
		dpgps = (TextView) findViewById(R.id.dpgps);
		dpid = getIntent().getStringExtra("dpid");
		collection = (Button) findViewById(R.id.collection);
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSharedPreferences("test", MODE_PRIVATE).getString("id", "").equals("")) {
					// The static field and the "url" extra both carry "details", which tells the
					// login page where to go back to.
					login_Page.url = "details";
					Intent in = new Intent(details_Page.this, login_Page.class);
					in.putExtra("dpid", dpid);
					in.putExtra("url", login_Page.url);
					startActivity(in);
				} else {
					new Thread(collectionServer).start();
				}
			}
		});
		if (!price.equals("")) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("恭喜您获得" + price + "元红包")
					.setPositiveButton("确定", null).show();
			price = "";
		}
		// Runs off the main thread, because Android does not allow network calls there.
		new Thread(delServer).start();
	}

	Runnable delServer = new Runnable() {
		public void run() {
			try {
				delServer(dpid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives dpid as id and posts it as the form's "id" field.
	 */
	private boolean delServer(String id) {
		boolean loginValidate = false;
		String urlStr = "http://api.example/index.aspx?ds=shop&cm=del";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				String responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				try {
					// Each row in "ds" with a non-empty id overwrites the four fields and sends
					// message 0, so with several such rows the last one written is what the views
					// show.
					JSONArray jsonObjs = new JSONObject(responseMsg).getJSONArray("ds");
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						if (!jsonObj.optString("id").equals("")) {
							img = jsonObj.optString("img");
							name = jsonObj.optString("name");
							pf = jsonObj.optString("pf");
							doc = jsonObj.optString("doc");
							ht.sendEmptyMessage(0);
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

	Runnable collectionServer = new Runnable() {
		public void run() {
			try {
				collectionServer(dpid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean collectionServer(String shopid) {
		boolean loginValidate = false;
		String urlStr = "http://api.example/index.aspx?ds=user&cm=collection";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", getSharedPreferences("test", MODE_PRIVATE).getString("id", "")));
		params.add(new BasicNameValuePair("shopid", shopid));
		params.add(new BasicNameValuePair("type", "2"));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				String responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				// Only a body of exactly "1" sends 1; any other 200 body sends 2, shown as already
				// collected. A non-200 status or an exception sends nothing, so no toast appears.
				ht.sendEmptyMessage(responseMsg.equals("1") ? 1 : 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginValidate;
	}

	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dpname.setText(name);
				// An empty pf shows 5 stars, as in the shop list.
				if (pf.equals("")) {
					dpfen.setRating(5);
				} else {
					// Otherwise the string is parsed as the star count, so "3.5" shows three and a
					// half stars.
					dpfen.setRating(Float.parseFloat(pf));
				}
				dpgps.setText(doc);
				// The picture is requested only when the server gave an id. A failed load leaves
				// the image view as it was, with no dialog.
				if (!img.equals("")) {
					// The picture address is the img field followed by the fixed suffix
					// ":500:500".
					asyncImageLoader.loadDrawable("http://img.example/img/read.aspx?id=" + img + ":500:500",
							new LTAsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										image_tu.setImageBitmap(imageDrawable);
									}
								}

								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								}
							});
				}
				break;
			case 1:
				Toast.makeText(details_Page.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(details_Page.this, "您已收藏过该商家", Toast.LENGTH_SHORT).show();
				break;
			default:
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
