/*
 * Shows the current user's reviews in a list. onCreate binds an adapter to the shared list field.
 * If the device reports a network, it then starts a worker thread that posts the stored user id to
 * the server and parses the JSON reply into one string map per review. The worker hands those rows
 * to the main-thread handler ht, which appends them to that same list and refreshes the view. The
 * adapter holds the list itself rather than a copy, so changes go through ht on the main thread,
 * followed by notifyDataSetChanged.
 */
package com.ds.comment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.isNet;
import com.ds.myecar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class comment_Page extends Activity {
	private static final int REQUEST_TIMEOUT = 5000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10000; // 设置等待数据超时时间10秒钟
	/**
	 * Raw body of the last HTTP 200 response, written by the worker thread and only printed.
	 */
	private String responseMsg="";
	private ListView listview;
	private driveListAdapter myadapter;
	ImageView comm_back;
	isNet is=new isNet();
	/**
	 * Reassigned to a fresh HashMap for each parsed row, so rows already added are not
	 * overwritten.
	 */
	Map<String, String> map = null;
	/**
	 * Backing data for the adapter, which holds this same instance, so it is filled in place and
	 * never reassigned.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_page);

		listview = (ListView) findViewById(R.id.commentlist);
		myadapter = new driveListAdapter(this, list);
		
		comm_back=(ImageView)findViewById(R.id.comm_back);
		comm_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview.setAdapter(myadapter);
		// Without a network the request is never started and the list stays empty.
		if(is.isNetwordAvaliable(getApplicationContext())){
		new Thread(driveServer).start();
		}else{
			Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list and adapter;
	 * what 0 carries the rows built by driveServer.
	 */
	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				System.out.println("进入case0");
				// Appends rather than replaces, so each delivered batch adds to the rows already
				// shown.
				list.addAll((List<Map<String, String>>) msg.obj);
				myadapter.notifyDataSetChanged();

				break;

			}
		}
	};

	/**
	 * Runs the request off the main thread; the boolean from driveServer is discarded and
	 * exceptions are only printed.
	 */
	Runnable driveServer = new Runnable() {
		public void run() {

			try {
				driveServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts the uid form field and returns true once the server answers HTTP 200, even if the JSON
	 * then fails to parse; an unset stored id is sent as an empty uid.
	 */
	private boolean driveServer() {
		boolean loginValidate = false;
		String urlStr = "http://service.example/index.aspx?ds=order&cm=userpl";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
		String id = sharedPreferences.getString("id", "");
		params.add(new BasicNameValuePair("uid", id));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				try {
				// Expects a top-level object whose ds member is an array; if it is missing, the
				// JSONException skips the message, so no rows appear and no toast is shown.
				JSONArray jsonObjs = new JSONObject(responseMsg).getJSONArray("ds");
				
				// Rows are collected locally and only handed to ht, so the shared list is never
				// touched from this thread.
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for(int i = 0; i < jsonObjs.length() ; i++){
				    // An element that is not an object throws ClassCastException, which the outer
				    // catch turns into the same toast as the offline case.
				    JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				    String comname = jsonObj.optString("ser_name");
				    // optString gives an empty string for a missing key, so entries without
				    // ser_name are dropped, while the other fields may still be empty.
				    if(!comname.equals("")){
				    String fen=jsonObj.optString("dj");
				    String comnr = jsonObj.optString("pl_doc");
					String comdate = jsonObj.optString("time");
					String shopname = jsonObj.optString("shop_name");
					
				    map = new HashMap<String, String>();
					map.put("comname", comname);
					map.put("fen", fen);
					map.put("comnr", comnr);
					map.put("comdate", comdate);
					map.put("shopname", shopname);
					
					rows.add(map);
				}
				}
				
				ht.obtainMessage(0, rows).sendToTarget();
				} catch (JSONException e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
		}else{
			// Toasts must be shown on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
				}
			});
		}} catch (Exception e) {
			// Any I/O failure, or other exception outside the JSON block, ends here with the same
			// toast as the offline case.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
				}
			});
			e.printStackTrace();
		}
		return loginValidate;
	}

	/**
	 * Builds a new client on every call, allowing 5 s to connect and 10 s of socket silence before
	 * timing out.
	 */
	public HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;

	}

	/**
	 * Adapter over the activity's list; each row shows review name, shop, date, text and a star
	 * rating.
	 */
	class driveListAdapter extends BaseAdapter {

		private Context context;
		List<Map<String, String>> fangcilist;

		public driveListAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.fangcilist = list;
			System.out.println("==list===" + fangcilist.size());
		}

		@Override
		public int getCount() {
			System.out.println("getCount===" + fangcilist.size());
			return fangcilist.size();
		}

		@Override
		public Object getItem(int position) {
			System.out.println("getItem===" + position);
			return fangcilist.get(position);
		}

		@Override
		public long getItemId(int position) {
			System.out.println("getItemId===" + position);
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			LayoutInflater minflater = LayoutInflater.from(context);
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder tag, so findViewById runs only when a
			// new row is inflated.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = minflater.inflate(R.layout.comment, null);
				viewHolder.comdate = (TextView) converView
						.findViewById(R.id.comdate);
				viewHolder.comname = (TextView) converView
						.findViewById(R.id.comname);
				viewHolder.dp_pl_name = (TextView) converView
						.findViewById(R.id.dp_pl_name);
				viewHolder.comdatefen = (RatingBar) converView
						.findViewById(R.id.comdatefen);
				viewHolder.comnr = (TextView) converView
						.findViewById(R.id.comnr);

				converView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) converView.getTag();

			}
			System.out.println("fangcilist===" + fangcilist.size());
			final Map<String, String> map = fangcilist.get(position);

			viewHolder.comname.setText(map.get("comname"));
            
			// An empty dj value shows 2 stars; any other value must parse as a float, e.g. "4.5"
			// gives 4.5 stars.
			if(map.get("fen").equals("")){
				viewHolder.comdatefen.setRating(2);
			}else{
			viewHolder.comdatefen.setRating(Float.parseFloat(map.get("fen")));
			}

			viewHolder.comdate.setText(map.get("comdate"));

			viewHolder.comnr.setText(map.get("comnr"));
			viewHolder.dp_pl_name.setText(map.get("shopname"));

			converView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			return converView;
		}

		final class ViewHolder {
			TextView comname;
			TextView dp_pl_name;
			RatingBar comdatefen;
			TextView comdate;
			TextView comnr;
		}

	}

}
