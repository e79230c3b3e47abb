/*
 * Shows the user's top-up history as a list. onCreate binds an empty shared list to the adapter
 * and starts spServer1 on a worker thread. That thread posts the stored user id, reads the "ds"
 * array from the JSON reply, and builds one map per entry that has a price. It hands the whole
 * batch to ht as message 0, and ht appends it to the list on the main thread and refreshes the
 * adapter. A non-200 reply shows a toast through runOnUiThread; parse and network errors are only
 * logged and leave the list unchanged.
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.LTAsyncImageLoader;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class detailed_Page extends Activity {
	private ListView listview;
	private BusinessmanListAdapter myadapter;
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	/**
	 * Reassigned to a new HashMap for each row, so entries in the rows list are distinct objects.
	 */
	Map<String, String> map = null;
	/**
	 * The same object the adapter reads; it is changed only on the main thread through ht.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String id;//用户id
	ImageView detailed_brack;
	private static final int REQUEST_TIMEOUT = 5 * 1000;
	private static final int SO_TIMEOUT = 10 * 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailed_page);
		listview = (ListView) findViewById(R.id.detailedlist);
		detailed_brack = (ImageView) findViewById(R.id.detailed_brack);
		detailed_brack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// The adapter keeps this list reference rather than a copy, so appends made by ht show
		// after notifyDataSetChanged.
		myadapter = new BusinessmanListAdapter(detailed_Page.this, list);
		listview.setAdapter(myadapter);
		new Thread(spServer1).start();
	}
	Runnable spServer1 = new Runnable() {

		@Override
		public void run() {
			try {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"test", Context.MODE_PRIVATE);
				id = sharedPreferences.getString("id", "");
				spServer1(id);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				list.addAll((List<Map<String, String>>) msg.obj);// 子线程取到的行在主线程加入列表
				myadapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private boolean spServer1(String id) {
		boolean loginValidate = false;
		String urlStr = "https://api.example/index.aspx?ds=user&cm=czdetial";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));

		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				String responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				try {
					JSONArray jsonObjs = new JSONObject(responseMsg)
							.getJSONArray("ds");
					// Rows are collected locally so the worker thread never modifies the list the
					// adapter is reading.
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String chongzhi_price = jsonObj.optString("chongzhi_price");
						// Entries with an empty or missing price are skipped; for example, three
						// entries with one blank price give two rows.
						if(!chongzhi_price.equals("")){
						String name = jsonObj.optString("name");
						String date = jsonObj.optString("time");
						String state = jsonObj.optString("state");
						map = new HashMap<String, String>();

						// Stores the user id, so every row carries the same value.
						map.put("id", id);
						map.put("name", name);
						map.put("state", state);
						map.put("date", date);
						map.put("mon", chongzhi_price);
						rows.add(map);
						}
					}
					// Sent even when no rows qualified; the handler then appends nothing.
					ht.obtainMessage(0, rows).sendToTarget();
				} catch (JSONException e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
			} else {
				// Toasts need the UI thread; this method runs on a worker thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ht.sendEmptyMessage(2);
		return loginValidate;
	}

	/**
	 * Maps each stored row to a detailed layout item, reusing views through ViewHolder tags.
	 */
	class BusinessmanListAdapter extends BaseAdapter {
		private Context context = null; // 运行上下文
		List<Map<String, String>> fangcilist; // 信息集合

		// 构造函数
		public BusinessmanListAdapter(Context context,
				List<Map<String, String>> list) {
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
		public View getView(int position, View converView, ViewGroup parent) {
			LayoutInflater minflater = LayoutInflater.from(context);

			ViewHolder viewHolder;

			// A new view is inflated only when the list has none to recycle; recycled views bring
			// their holder via the tag.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = minflater
						.inflate(R.layout.detailed, null);
				viewHolder.det_name = (TextView) converView
						.findViewById(R.id.det_name);
				viewHolder.det_mon = (TextView) converView
						.findViewById(R.id.det_mon);
				viewHolder.det_date = (TextView) converView
						.findViewById(R.id.det_date);
				viewHolder.det_state = (TextView) converView
						.findViewById(R.id.det_state);

				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			System.out.println("+++++arg0==" + position);
			Map<String, String> map = fangcilist.get(position);

			// Name and state show fixed labels; only the amount and date come from the row map.
			viewHolder.det_name.setText("充值");
			viewHolder.det_mon.setText(map.get("mon"));
			viewHolder.det_date.setText(map.get("date"));
			viewHolder.det_state.setText("交易成功");
			converView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
			return converView;
		}

		final class ViewHolder {

			TextView det_name;
			TextView det_mon;
			TextView det_date;
			TextView det_state;
		}
	}
	/**
	 * Same timeouts as in add_car: 5 s to connect and 10 s to read.
	 */
	public HttpClient getHttpClient() {
		//创建参数
		  BasicHttpParams httpParams = new BasicHttpParams();
		  //设置连接超时和响应超时
		  HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		  HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		//创建HTTPCLIENT
		  HttpClient httpClient = new DefaultHttpClient(httpParams );
		  return httpClient;
		}
}
