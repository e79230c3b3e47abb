/*
 * Shows a paged, filterable list of insurance entries fetched from a server. A background thread
 * runs driveServer, which calls insuranceServer to POST the current page number, parse the JSON
 * "ds" array into string maps and hand them to the handler ht on the main thread. The handler
 * appends the rows to the list shared with insuranceListAdapter, but only if no refresh happened
 * since the request began. Pull-to-refresh clears the list and restarts at page 1, while load-more
 * asks for the next page. Four filter panels sit in an ExpandTabView, and picking a value only
 * updates that tab's title.
 */
package com.ds.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.LTAsyncImageLoader;
import com.dingshen.imgscroll.isNet;
import com.ds.myecar.R;
import com.example.view.ExpandTabView;
import com.example.view.insurance_ViewLeft;
import com.example.view.insurance_ViewMiddle;
import com.example.view.insurance_ViewRight;
import com.example.view.insurance_ViewTow;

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

public class insurance_Page extends Activity implements XListView.IXListViewListener {
	private XListView mListView;

	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟
	int page = 1;
	/**
	 * Generation counter: each refresh increments it, and a response is shown only if it carries
	 * the value that was current when its request started.
	 */
	int loads = 0;// 刷新次数：刷新前发出的请求，其结果不再显示
	ImageView ins_break;
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	private insuranceListAdapter myadapter;

	private ExpandTabView expandTabView;
	private insurance_ViewLeft viewLeft;
	private insurance_ViewMiddle viewMiddle;
	private insurance_ViewRight viewRight;
	private insurance_ViewTow viewtow;
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private String responseMsg = "";
	// 判断网络
	isNet is = new isNet();
	/**
	 * Scratch map reused by insuranceServer for each parsed row before it is added to that call's
	 * row list.
	 */
	Map<String, String> map = null;
	/**
	 * Backing list shared by reference with the adapter, so changes here show up after
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private Handler ht = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				System.out.println("进入case0");
				// arg2 is the generation captured when the request started; e.g. a request starts
				// with loads=0, the user refreshes (loads becomes 1), and the late reply with
				// arg2=0 is dropped.
				if (msg.arg2 == loads) {
					// arg1 is the page number echoed by the server, and it overwrites the locally
					// incremented value.
					page = msg.arg1;
					list.addAll((List<Map<String, String>>) msg.obj);
					myadapter.notifyDataSetChanged();
				}

				break;
			}
		}
	};
	Runnable driveServer = new Runnable() {
		@Override
		public void run() {
			try {

				// A false result means no 200 response was obtained, either because the request
				// threw or the status differed; a 200 with bad JSON still counts as success.
				if (!insuranceServer()) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_page);
		mListView = (XListView) findViewById(R.id.insulist);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		ins_break = (ImageView) findViewById(R.id.ins_break);
		ins_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fanhui();
			}
		});
		initView();
		initVaule();
		initListener();
		myadapter = new insuranceListAdapter(this, list);
		mListView.setAdapter(myadapter);
		// The first page is requested only when a network is reported; otherwise the list stays
		// empty until a refresh.
		if (is.isNetwordAvaliable(getApplicationContext())) {

			new Thread(driveServer).start();
		} else {
			Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Adapter
	 * 
	 * 
	 */
	class insuranceListAdapter extends BaseAdapter {

		List<Map<String, String>> fangcilist;
		private Context context;

		/**
		 * Keeps the caller's list itself rather than a copy, so the activity's addAll and clear
		 * calls change what the adapter shows.
		 */
		public insuranceListAdapter(Context context,
				List<Map<String, String>> list) {
			this.context = context;
			fangcilist = list;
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
			// A new row view gets its child views cached in a ViewHolder tag, and recycled views
			// reuse that holder instead of calling findViewById again.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = minflater.inflate(R.layout.insurance, null);
				viewHolder.img = (ImageView) converView
						.findViewById(R.id.insurance_view);
				viewHolder.bxname = (TextView) converView
						.findViewById(R.id.bxname);
				viewHolder.sex = (TextView) converView
						.findViewById(R.id.insurance_sex);
				viewHolder.fen = (RatingBar) converView
						.findViewById(R.id.insurance_ratingbar);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			System.out.println("fangcilist===" + fangcilist.size());
			Map<String, String> map = fangcilist.get(position);

			viewHolder.bxname.setText(map.get("name"));
			// Every row map has a "sex" key because insuranceServer stores optString results; "0"
			// shows female and "1" male, and any other value leaves the text the recycled row
			// already held.
			if (map.get("sex").equals("0")) {
				viewHolder.sex.setText("女");
			} else if (map.get("sex").equals("1")) {
				viewHolder.sex.setText("男");
			}
			// An empty score shows a default of 2 stars; otherwise the string is parsed as the
			// rating value.
			if (map.get("fen").equals("")) {
				viewHolder.fen.setRating(2);
			} else {
				viewHolder.fen.setRating(Float.parseFloat(map.get("fen")));
			}
			// The id is captured per bind so the click opens insurance_Del for the row currently
			// shown in this recycled view.
			final String id = map.get("id");

			converView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println("id++" + id);
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Intent in = new Intent(insurance_Page.this,
							insurance_Del.class);
					in.putExtras(bundle);
					startActivity(in);

				}
			});
			return converView;
		}

		final class ViewHolder {
			ImageView img;
			TextView bxname;
			TextView sex;
			RatingBar fen;
		}
	}

	/**
	 * 请求服务装;
	 * 
	 */
	private boolean insuranceServer() {
		HttpResponse httpResponse = null;
		// The generation is read before the network call so a refresh during the request marks
		// this result as stale.
		int load = loads;
		String urlStr = "http://api.insurance.example/index.aspx?ds=chexian&cm=index";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();// 请求参数

		// page is read here on the background thread, after onRefresh or onLoadMore has set it.
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		boolean loginValidate = false;
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = getHttpClient();
			httpResponse = client.execute(request);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				// 取出响应字符串
				responseMsg = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(responseMsg);
				try {
					JSONObject jsonObj1 = new JSONObject(responseMsg);

					// A missing "page" field throws JSONException, which skips posting any rows.
					int echo = jsonObj1.getInt("page");// 页码交主线程更新
					JSONArray jsonObjs = new JSONObject(responseMsg)
							.getJSONArray("ds"); // 声明一个JSONArray对象
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs// 得到相对应位置上的JSONObject对象
								.opt(i);
						String id = jsonObj.optString("id");
						// Entries with an empty or absent id are skipped; optString gives "" for
						// missing keys, so every kept map has all five keys.
						if (!id.equals("")) {
							String img = jsonObj.optString("img");
							String name = jsonObj.optString("name");
							String fen = jsonObj.optString("fen");
							String sex = jsonObj.optString("xingbie");
							// 定义map
							map = new HashMap<String, String>();
							// 把数据装进map，然后通过list把map放到list中
							map.put("id", id);
							map.put("name", name);
							map.put("img", img);
							map.put("fen", fen);
							map.put("sex", sex);
							rows.add(map);
						}

					}// 通知线程，数据加载完了，去修改ui
					// what=0 selects the handler case, arg1 carries the echoed page, arg2 the
					// captured generation and obj the parsed rows.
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
		// A fresh client is built for each request, with a 5 s connect timeout and a 10 s socket
		// read timeout.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back-key event is acted on; onBackPressed closes an open filter panel
		// before it would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 具体的操作代码：先收起打开的筛选面板
			onBackPressed();
			System.out.println("按键返回");
		}

		return false;
	}

	public void fanhui() {
		this.finish();

	}

	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new insurance_ViewLeft(this);
		viewMiddle = new insurance_ViewMiddle(this);
		viewRight = new insurance_ViewRight(this);
		viewtow = new insurance_ViewTow(this);
	}

	private void initVaule() {
		// The order here fixes each panel's tab index (middle 0, tow 1, left 2, right 3), which
		// getPositon and setTitle rely on.
		mViewArray.add(viewMiddle);
		mViewArray.add(viewtow);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("第一个");
		mTextArray.add("第二个");
		mTextArray.add("第三个");
		mTextArray.add("第四个");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewMiddle.getShowText(), 0);
		expandTabView.setTitle(viewtow.getShowText(), 1);
		expandTabView.setTitle(viewLeft.getShowText(), 2);
		expandTabView.setTitle(viewRight.getShowText(), 3);
	}

	private void initListener() {
		viewLeft.setOnSelectListener(new insurance_ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewLeft, showText);
			}
		});
		viewMiddle
				.setOnSelectListener(new insurance_ViewMiddle.OnSelectListener() {
					@Override
					public void getValue(String distance, String showText) {
						onRefresh(viewMiddle, showText);
					}
				});
		viewtow.setOnSelectListener(new insurance_ViewTow.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewtow, showText);
			}
		});
		viewRight
				.setOnSelectListener(new insurance_ViewRight.OnSelectListener() {
					@Override
					public void getValue(String distance, String showText) {
						onRefresh(viewRight, showText);
					}
				});
	}

	private void onRefresh(View view, String showText) {
		// Closes the open panel first, then changes the title only when the chosen text differs
		// from the current one.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Compares by identity, returning -1 for a view that is not one of the four panels.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// onPressBack returns false when no panel was open, and only then does the activity close.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		System.out.println("点击刷新");
		// Clearing and notifying at once blanks the list before the new first page arrives.
		list.clear();
		myadapter.notifyDataSetChanged();
		// Incrementing before the request makes replies to earlier requests fail the generation
		// check in ht.
		loads++;
		page = 1;
		new Thread(driveServer).start();
		// The refresh indicators stop right away rather than when the data arrives.
		onLoad();

	}

	@Override
	public void onLoadMore() {
		System.out.println("加载更多");
		// The page advances before the request so the thread asks for the next page; the handler
		// later replaces it with the server's echo.
		page = page + 1;
		new Thread(driveServer).start();
		onLoad();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
