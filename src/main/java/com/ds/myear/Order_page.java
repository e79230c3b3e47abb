/*
 * Lists the logged-in user's orders and lets them open the comment screen for eligible ones.
 * onCreate binds an empty shared list to ServiceListAdapter and starts a thread. That thread reads
 * the user id from the "test" preferences, posts it to the order-list endpoint and parses the JSON
 * array "ds" into string maps. The rows reach the main thread as message 0, and the handler
 * appends them to the shared list and refreshes the ListView. Each row derives its status text
 * from "state" and "if_pl", and a click on it either opens the comment screen or shows a dialog
 * explaining why it can't.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.comment.comment_add;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_page extends Activity implements View.OnClickListener {
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	private ListView listview;
	private ServiceListAdapter myadapter;
	private ImageView order_break;
	private String responseMsg = "";
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Reassigned to a new HashMap for every accepted row, so each list entry is its own map.
	 */
	Map<String, String> map = null;
	/**
	 * The same instance is passed to the adapter, so it must only be changed on the main thread,
	 * as the handler does, followed by notifyDataSetChanged.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_page);
		listview = (ListView) this.findViewById(R.id.orderlist);
		order_break = (ImageView) this.findViewById(R.id.order_break);
		order_break.setOnClickListener(this);
		myadapter = new ServiceListAdapter(this, list);
		listview.setAdapter(myadapter);
		// The network call and JSON parsing run off the main thread; rows come back through ht.
		new Thread(spServer).start();
	}

	private Handler ht = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				System.out.println("进入case0");
				list.addAll((List<Map<String, String>>) msg.obj);// 子线程取到的订单在主线程加入列表
				// Without this call the ListView keeps showing the old row count.
				myadapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	Runnable spServer = new Runnable() {
		@Override
		public void run() {
			try {
				System.out.println("进入查询");
				SharedPreferences sharedPreferences = getSharedPreferences(
						"test", Activity.MODE_PRIVATE);
				String id = sharedPreferences.getString("id", "");
				System.out.println("id===" + id);
				// With no saved id no request is made and the list stays empty.
				if (!id.equals("")) {
					System.out.println("查询方法");
					Server(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true for any HTTP 200 reply, even when the JSON fails to parse and no rows are
	 * posted. Returns false on other statuses or when an exception is printed.
	 */
	private boolean Server(String id) {
		boolean loginValidate = false;
		String urlStr = "http://service.example/index.aspx?ds=order&cm=list"; // 接口链接
		HttpPost request = new HttpPost(urlStr);
		// 若需要传递参数则使用NameValuePair
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 创建客户端对象
			HttpClient client = getHttpClient();
			// 发送请求,返回响应对象
			HttpResponse response = client.execute(request);
			// 如果服务器成功地返回响应
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取服务器响应字符串
				loginValidate = true;

				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				try {

					JSONObject jsonObj2 = new JSONObject(responseMsg);
					// getJSONArray throws JSONException when "ds" is missing or not an array; that
					// is caught below and no message 0 is sent.
					JSONArray jsonObjs = jsonObj2.getJSONArray("ds");
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonObjs.length(); i++) {

						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String num = jsonObj.optString("num");
						// optString gives "" for a missing key, so rows without a "num" are
						// skipped. For example, {"ds":[{"num":"A1","state":"0"},{"price":"30"}]}
						// yields one row.
						if (!num.equals("")) {

							String shop_name = jsonObj.optString("shop_name");
							String ser_name = jsonObj.optString("ser_name");
							String ser_doc = jsonObj.optString("ser_doc");
							String price = jsonObj.optString("price");
							String old_price = jsonObj.optString("old_price");
							String code = jsonObj.optString("code");
							String time = jsonObj.optString("time");
							String state = jsonObj.optString("state");
							String if_pl = jsonObj.optString("if_pl");
							map = new HashMap<String, String>();
							map.put("num", num);
							map.put("shop_name", shop_name);
							map.put("ser_doc", ser_doc);
							map.put("ser_name", ser_name);
							map.put("price", price);
							map.put("old_price", old_price);
							map.put("code", code);
							map.put("time", time);
							map.put("state", state);
							map.put("if_pl", if_pl);
							rows.add(map);

						}
					}
					// Hands the whole batch to the main thread in a single message 0, even when it
					// is empty.
					ht.obtainMessage(0, rows).sendToTarget();
				} catch (JSONException e) {
					System.out.println("Jsons parse error !");
					System.out.println("responseMsg====" + responseMsg);
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent on every path; the handler's default branch ignores what 2.
		ht.sendEmptyMessage(2);
		return loginValidate;
	}

	/**
	 * Builds a new client on each call, with a 5 s connect timeout and a 10 s read timeout.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {

		case R.id.order_break: // 返回
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the activity's list by reference and draws one order per row from its string maps.
	 */
	class ServiceListAdapter extends BaseAdapter {
		private Context context;
		List<Map<String, String>> fangcilist;

		public ServiceListAdapter(Context context,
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
		public View getView(final int position, View converView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			LayoutInflater minflater = LayoutInflater.from(context);
			// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
			// run only when a new row is inflated.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = minflater.inflate(R.layout.order, null);
				viewHolder.order_name = (TextView) converView
						.findViewById(R.id.order_name);// 商品名称

				viewHolder.order_js = (TextView) converView
						.findViewById(R.id.order_fw_js);

				viewHolder.order_per = (TextView) converView
						.findViewById(R.id.order_fw_moy);// 服务商品价格

				viewHolder.order_dd = (EditText) converView
						.findViewById(R.id.order_dd); // 订单号
				viewHolder.order_state = (TextView) converView
						.findViewById(R.id.order_state); // 订单状态
				viewHolder.order_date = (EditText) converView
						.findViewById(R.id.order_date); // 下单时间
				viewHolder.order_hj_moy = (EditText) converView
						.findViewById(R.id.order_hj_moy); // 验证码或者合计价格
				viewHolder.one_mon = (TextView) converView
						.findViewById(R.id.one_mon); // 原价格
				viewHolder.shop_name = (TextView) converView
						.findViewById(R.id.shop_name);// 商铺名称
				converView.setTag(viewHolder);// 绑定ViewHolder对象
			} else {
				viewHolder = (ViewHolder) converView.getTag();// 取出ViewHolder对象
			}

			Map<String, String> map = fangcilist.get(position);
			// State "0" is unpaid and clears the code field; "1" and "2" show the order's "code"
			// value in that field.
			if (map.get("state").equals("0")) {
				viewHolder.order_state.setText("未付款");
				viewHolder.order_hj_moy.setText("");// 未付款没有验证码
			} else if (map.get("state").equals("1")) {

				// With state "1", if_pl "1" means already commented and reads "订单完成"; any other
				// value invites a comment with "点击评论".
				if (!map.get("if_pl").equals("1")) {
					viewHolder.order_state.setText("点击评论");
				} else {
					viewHolder.order_state.setText("订单完成");
				}

				viewHolder.order_hj_moy.setText(map.get("code"));
			} else if (map.get("state").equals("2")) {
				viewHolder.order_state.setText("等待验证");
				viewHolder.order_hj_moy.setText(map.get("code"));
			}

			viewHolder.order_name.setText(map.get("ser_name"));
			viewHolder.order_js.setText(map.get("ser_doc"));
			// Both prices get a "￥" prefix, so a price of "30" shows as "￥30".
			viewHolder.order_per.setText("￥" + map.get("price"));
			viewHolder.order_dd.setText(map.get("num"));
			viewHolder.order_date.setText(map.get("time"));
			viewHolder.shop_name.setText(map.get("shop_name"));
			viewHolder.one_mon.setText("￥" + map.get("old_price"));

			// A new listener is attached on each bind and captures this call's final position, so
			// a recycled row acts on the order it currently shows.
			converView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Re-reads the row at click time from the shared list rather than using the
					// map from bind time.
					Map<String, String> map = fangcilist.get(position);
					if (map.get("state").equals("1")) {
						if (!map.get("if_pl").equals("1")) {
							System.out.println("进入了订单完成的");
							 Bundle bundle = new Bundle();
							 // The order number goes to the comment screen under "num", and this
							 // list closes after it opens.
							 bundle.putString("num", map.get("num")); 
							 Intent in1 = new Intent(Order_page.this,
							 comment_add.class);
							 in1.putExtras(bundle);
							 startActivity(in1);
							 finish();
							

						} else {
							new AlertDialog.Builder(Order_page.this)
									.setTitle("提示")
									.setMessage("您已经评论过此服务了")
									.setPositiveButton("确定", null).show();
						}
					} else if (map.get("state").equals("0")) {

						new AlertDialog.Builder(Order_page.this)
								.setTitle("提示")
								.setMessage("请付款后在对商品进行评价")
								.setPositiveButton("确定", null).show();
					} else {
						new AlertDialog.Builder(Order_page.this)
								.setTitle("提示")
								.setMessage("商家确认订单完成后才可评论")
								.setPositiveButton("确定", null).show();
					}

				}
			});

			return converView;
		}

		/**
		 * Caches a row's child views so rebinding a recycled row skips the lookups.
		 */
		final class ViewHolder {
			TextView order_name;// 服务名称
			TextView order_js;
			TextView order_per;
			EditText order_dd;// 订单号
			TextView order_state;// 订单状态
			EditText order_date;// 下单时间
			EditText order_hj_moy;// 合计or验证码
			TextView one_mon;
			TextView shop_name;// 商铺名称
		}
	}

}
