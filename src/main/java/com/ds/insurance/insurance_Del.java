/*
 * Shows the details and reviews for one insurance entry whose id arrives in the launching Intent's
 * extras. onCreate binds views and attaches the review adapter to the shared list. If isNet
 * reports a connection, it runs driveServer on a new thread; otherwise a toast appears and nothing
 * loads. driveServer calls delServer and then pingServer, each posting the id as form data and
 * reading the "ds" array of a JSON object. Results reach the UI through messageHandler: message 1
 * fills the header views from the detail fields, and message 0 appends review rows to list and
 * refreshes the adapter.
 */
package com.ds.insurance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
 * 保险详细信息
 */
public class insurance_Del extends Activity implements View.OnClickListener {
	private insupingListAdapter myadapter;
	private TextView del_name;
	private TextView del_sex;
	private TextView del_dengji;
	RatingBar del_fen;
	private TextView del_jj;
	private TextView del_ling;
	private ListView listview;
	/**
	 * Shared by both requests; each one overwrites it with its own response body.
	 */
	private String responseMsg = "";
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	isNet netChecker = new isNet();
	Map<String, String> map = null;
	/**
	 * Backing list of the review adapter; rows are only added to it inside messageHandler, on the
	 * UI thread.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	ImageView insu_break;
	String id;
	String sex;
	String fen;
	String jj;
	String name;
	String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_del);
		inn();
		// The adapter keeps this same list reference, so rows added later show up after
		// notifyDataSetChanged without building a new adapter.
		myadapter = new insupingListAdapter(this, list);
		listview.setAdapter(myadapter);
		// The launching Intent must carry extras with an "id" entry, because getExtras returns
		// null when there are none.
		Bundle extras = getIntent().getExtras();
		id = extras.getString("id");
		if (netChecker.isNetwordAvaliable(getApplicationContext())) {
			new Thread(driveServer).start();
		} else {
			Toast.makeText(getApplicationContext(), "没有可用网络",
					Toast.LENGTH_LONG).show();
		}
	}

	public void inn() {
		listview = (ListView) findViewById(R.id.insupinglist);
		del_name = (TextView) findViewById(R.id.insurance_name);
		del_sex = (TextView) findViewById(R.id.insurance_xingbie);
		insu_break = (ImageView) findViewById(R.id.insur_break);
		insu_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fanhui();
			}
		});
		del_jj = (TextView) findViewById(R.id.insurance_jj);
		del_fen = (RatingBar) findViewById(R.id.insurance_fen);
	}

	/* 接受数据 */
	private Handler messageHandler = new Handler() {
		// The handler is created in a field initializer on the UI thread, so it is bound to the
		// main looper and this code may safely touch views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				list.addAll((List<Map<String, String>>) msg.obj);
				myadapter.notifyDataSetChanged();
				break;
			case 1:
				del_name.setText(name);
				del_jj.setText(jj);
				// Only "0" and "1" are mapped to labels; any other value leaves the sex view with
				// its previous text.
				if (sex.equals("0")) {
					del_sex.setText("女");
				} else if (sex.equals("1")) {
					del_sex.setText("男");
				}
				// An empty score shows 2 stars; otherwise the text is parsed, so "4" gives 4
				// stars.
				if (fen.equals("")) {
					del_fen.setRating(2);
				} else {
					del_fen.setRating(Float.parseFloat(fen));
				}
				break;
			default:
				break;
			}
		}
	};

	Runnable driveServer = new Runnable() {
		public void run() {
			try {
				// The result of delServer is not checked; pingServer runs next regardless, because
				// delServer catches its own exceptions.
				delServer(id);
				pingServer(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true whenever the server answered 200, even if the JSON that follows fails to parse.
	 */
	private boolean delServer(String id) {
		boolean loginValidate = false;
		String urlStr = "http://api.example/index.aspx?ds=chexian&cm=del";
		HttpPost request = new HttpPost(urlStr);
		// 如果传递参数个数比较多的话可以对传递的参数进行封装
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			// 设置请求参数项
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				try {
					JSONArray jsonObjs = new JSONObject(responseMsg)
							.getJSONArray("ds");
					// Every row overwrites the shared fields and posts a message. The handler
					// reads the fields when it runs, so the display can show a later row's values.
					// The img value is stored here but not displayed.
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						img = jsonObj.optString("img");
						name = jsonObj.optString("name");
						fen = jsonObj.optString("fen");
						jj = jsonObj.optString("doc");
						sex = jsonObj.optString("xingbie");
						messageHandler.sendEmptyMessage(1);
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

	/**
	 * Builds a new client on every call; connecting gives up after REQUEST_TIMEOUT (5 s) and
	 * waiting for data after SO_TIMEOUT (10 s).
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	public void onClick(View arg0) {
	}

	/**
	 * Returns true on any 200 response, like delServer; its rows only reach the screen through
	 * message 0.
	 */
	private boolean pingServer(String id) {
		boolean loginValidate = false;
		String urlStr = "http://api.example/index.aspx?ds=pinglun&cm=index";
		HttpPost request = new HttpPost(urlStr);
		// 如果传递参数个数比较多的话可以对传递的参数进行封装
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			// 设置请求参数项
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				try {
					JSONArray jsonObjs = new JSONObject(responseMsg)
							.getJSONArray("ds");
					// Rows with an empty id are skipped. Rows are collected here and handed in
					// message 0 to the UI thread, which adds them to the adapter's list and redraws.
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String ids = jsonObj.optString("id");
						if (!ids.equals("")) {
							// These locals shadow the name and fen fields, so parsing reviews
							// leaves the header values from delServer untouched.
							String name = jsonObj.optString("name");
							String data = jsonObj.optString("data");
							String cont = jsonObj.optString("cont");
							String fen = jsonObj.optString("fen");

							// Each kept row gets its own new HashMap, so reassigning the map field
							// does not change maps already in rows.
							map = new HashMap<String, String>();
							map.put("name", name);
							map.put("data", data);
							map.put("cont", cont);
							map.put("fen", fen);
							rows.add(map);
						}
					}
					// Sent even when no rows were kept; addAll then adds nothing and the list is
					// only redrawn.
					messageHandler.obtainMessage(0, rows).sendToTarget();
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

	/* 设置返回 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first key-up of a back press is handled, so auto-repeat events do not call
		// fanhui again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fanhui();
			System.out.println("按键返回");
		}
		return false;

	}

	public void fanhui() {
		insurance_Del.this.finish();
	}

	// ListView Adapter
	class insupingListAdapter extends BaseAdapter {
		private Context context;
		List<Map<String, String>> fangcilist;

		public insupingListAdapter(Context context,
				List<Map<String, String>> list) {
			this.context = context;
			fangcilist = list;
			System.out.println("==list===" + fangcilist.size());
		}

		public int getCount() {
			System.out.println("getCount===" + fangcilist.size());
			return fangcilist.size();
		}

		public Object getItem(int position) {
			System.out.println("getItem===" + position);
			return fangcilist.get(position);
		}

		public long getItemId(int position) {
			System.out.println("getItemId===" + position);
			return position;
		}

		/**
		 * Row views are recycled: a new pinglun row is inflated only when converView is null, and
		 * the ViewHolder stored in its tag saves repeated findViewById calls.
		 */
		public View getView(int position, View converView, ViewGroup arg2) {
			LayoutInflater minflater = LayoutInflater.from(context);
			ViewHolder viewHolder = null;
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = minflater.inflate(R.layout.pinglun, null);
				viewHolder.plname = (TextView) converView
						.findViewById(R.id.plname);
				viewHolder.plcont = (TextView) converView
						.findViewById(R.id.plcont);
				viewHolder.fen = (RatingBar) converView
						.findViewById(R.id.pl_ratingbar);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			System.out.println("fangcilist===" + fangcilist.size());
			Map<String, String> map = fangcilist.get(position);
			// Name and date are joined by one space, so name "A" with date "B" shows "A B".
			viewHolder.plname
					.setText(map.get("name") + " " + map.get("data") + "");

			// pingServer always stores "fen" via optString, so the value is never null here; an
			// empty string falls back to 2 stars.
			if (map.get("fen").equals("")) {
				viewHolder.fen.setRating(2);
			} else {

				viewHolder.fen.setRating(Float.parseFloat(map.get("fen")));
			}
			viewHolder.plcont.setText(map.get("cont"));
			converView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

				}
			});
			return converView;
		}

		final class ViewHolder {
			TextView plname;
			TextView plcont;
			RatingBar fen;
		}
	}
}
