/*
 * Rescue listing screen: it loads pages of rescue entries on a worker thread and shows each
 * entry's name, description and rating in a pull-to-refresh XListView. The worker parses the JSON
 * into a fresh list of rows. It hands that list, the page echoed by the server and the refresh
 * count it started under to the handler ht on the main thread. Only ht appends to list and
 * notifies the adapter. Refresh clears the rows and bumps loads so that replies to older requests
 * are dropped; load-more asks for the following page.
 */
package com.ds.rescue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.isNet;
import com.ds.myecar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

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
 * 救援频道
 */
public class rescue_Page extends Activity implements XListView.IXListViewListener {
	private XListView mListView;

	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟
	/**
	 * The page to ask for next; when a reply is applied it becomes the server's echoed page.
	 */
	int page = 1;
	int loads = 0;// 刷新次数：刷新前发出的请求，其结果不再显示
	ImageView rescue_break;
	private rescueListAdapter myadapter;

	private String responseMsg = "";
	// 判断网络
	isNet is = new isNet();
	Map<String, String> map = null;
	/**
	 * The adapter holds this same list object, so it is changed only on the main thread, each time
	 * followed by notifyDataSetChanged.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Example: a load starts while loads is 0, then the user refreshes (loads becomes
				// 1) and a new load starts; the first reply carries arg2 0 and is dropped, so the
				// cleared list gets only the new page 1.
				if (msg.arg2 == loads) {
					page = msg.arg1;
					list.addAll((List<Map<String, String>>) msg.obj);
					myadapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	Runnable rescueServer = new Runnable() {
		@Override
		public void run() {
			try {
				rescueServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_page);
		mListView = (XListView) findViewById(R.id.rescuelist);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		rescue_break = (ImageView) findViewById(R.id.rescue_break);
		rescue_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		myadapter = new rescueListAdapter(this, list);
		mListView.setAdapter(myadapter);
		// The network is checked only here; refresh and load-more start requests without checking.
		if (is.isNetwordAvaliable(getApplicationContext())) {
			new Thread(rescueServer).start();
		} else {
			Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		}
	}

	class rescueListAdapter extends BaseAdapter {
		List<Map<String, String>> fangcilist;
		private Context context;

		public rescueListAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			fangcilist = list;
		}

		@Override
		public int getCount() {
			return fangcilist.size();
		}

		@Override
		public Object getItem(int position) {
			return fangcilist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			LayoutInflater minflater = LayoutInflater.from(context);
			ViewHolder viewHolder;
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = minflater.inflate(R.layout.rescue, null);
				viewHolder.name = (TextView) converView.findViewById(R.id.rescuename);
				viewHolder.jj = (TextView) converView.findViewById(R.id.rescue_jj);
				viewHolder.fen = (RatingBar) converView.findViewById(R.id.rescue_ratingbar);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			Map<String, String> map = fangcilist.get(position);
			viewHolder.name.setText(map.get("name"));
			// An empty score shows two stars; otherwise fen is read with Float.parseFloat, so
			// "4.5" shows four and a half.
			if (map.get("fen").equals("")) {
				viewHolder.fen.setRating(2);
			} else {
				viewHolder.fen.setRating(Float.parseFloat(map.get("fen")));
			}
			viewHolder.jj.setText(map.get("jj"));
			return converView;
		}

		final class ViewHolder {
			TextView name;
			TextView jj;
			RatingBar fen;
		}
	}

	// 获取救援列表
	private boolean rescueServer() {
		String urlStr = "http://api.service.example/index.aspx?ds=jiuyuan&cm=index";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The refresh count is captured before the request so the reply can be matched against
		// loads when it arrives.
		int load = loads;
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		boolean loginValidate = false;
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = getHttpClient();
			HttpResponse httpResponse = client.execute(request);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(responseMsg);
				// A JSON error drops the whole page: no message is sent, and list and page stay as
				// they were.
				try {
					JSONObject jsonObj1 = new JSONObject(responseMsg);
					int echo = jsonObj1.getInt("page");// 页码交主线程更新
					JSONArray jsonObjs = jsonObj1.getJSONArray("ds");
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String id = jsonObj.optString("id");
						// Entries without an id are skipped, so a page can add fewer rows than the
						// ds array holds.
						if (!id.equals("")) {
							map = new HashMap<String, String>();
							map.put("name", jsonObj.optString("name"));
							map.put("fen", jsonObj.optString("fen"));
							// The description comes from the doc field but is stored under jj, the
							// key getView reads.
							map.put("jj", jsonObj.optString("doc"));
							rows.add(map);
						}
					}
					// arg1 carries the echoed page and arg2 the captured count; the rows go as
					// obj, so list itself is never touched off the main thread.
					ht.obtainMessage(0, echo, load, rows).sendToTarget();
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

	@Override
	public void onRefresh() {
		list.clear();
		myadapter.notifyDataSetChanged();
		// loads is raised before the thread starts, so the new request captures the new count and
		// earlier replies no longer match.
		loads++;
		page = 1;
		new Thread(rescueServer).start();
		// The spinners stop at once, before any data arrives; rows appear later when ht applies
		// them.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		new Thread(rescueServer).start();
		onLoad();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
