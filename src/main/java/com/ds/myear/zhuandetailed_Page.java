/*
 * Shows a user's withdrawal records. onCreate attaches a BusinessmanListAdapter over the
 * still-empty list field and starts the spServer1 runnable on a new thread. That runnable reads
 * the id from the "test" preferences and calls the spServer1 method, which POSTs the id, gathers
 * accepted "ds" items into a fresh local list and posts it to ht as message 0. On the main thread,
 * ht appends those rows to list and notifies the adapter. A non-200 status shows a toast through
 * runOnUiThread, and an exception shows the same toast through message 1.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zhuandetailed_Page extends Activity {
	private ListView listview;
	ImageView detailed_brack;
	private BusinessmanListAdapter myadapter;
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	/**
	 * Reassigned to a new map for each accepted record; the handler and adapter read rows through
	 * list, not this field.
	 */
	Map<String, String> map = null;
	/**
	 * Backs the adapter and is changed only in ht's message 0 branch on the main thread.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	 private String id;
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailed_page);
		listview = (ListView) findViewById(R.id.detailedlist);
		detailed_brack = (ImageView) findViewById(R.id.detailed_brack);
		detailed_brack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				zhuandetailed_Page.this.finish();
			}
		});
		// The adapter is attached before any data arrives, so it starts empty and later refreshes
		// through notifyDataSetChanged.
		myadapter = new BusinessmanListAdapter(this, list);
		listview.setAdapter(myadapter);
		new Thread(spServer1).start();

	}
	
	 Runnable spServer1 =new Runnable()
	   {
	       public void run()
	       {
	         try 
	         {
	          SharedPreferences sharedPreferences = getSharedPreferences("test",
	  				Context.MODE_PRIVATE);
	  		 // Also stores the id in the field; it is an empty string when nothing was saved.
	  		 id = sharedPreferences.getString("id", "");
	  	     spServer1(id);
	         } catch (Exception e) {
	           e.printStackTrace();
	         }
	 
	       }
	   };
	   
		/**
		 * Returns true for status 200 whatever the parse outcome; the runnable discards the return
		 * value.
		 */
		private boolean spServer1(String id) {
			boolean loginValidate = false;
			String urlStr = "https://api.example/index.aspx?ds=user&cm=txdetial";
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
						JSONObject result = new JSONObject(responseMsg);// 取得JSON对象
						JSONArray jsonObjs = result.getJSONArray("ds");// 取得JSON数组
						// Rows are collected locally so this worker thread never touches list; ht
						// adds them on the main thread.
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();// 交给主线程加入list
						for (int i = 0; i < jsonObjs.length(); i++) {
		                    JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
		                       String chongzhi_price=jsonObj.optString("user_tixian_price");
		                       // Records with a missing or empty "user_tixian_price" are skipped;
		                       // optString yields "" for absent keys.
		                       if(!chongzhi_price.equals("")){
		                    	   String date=jsonObj.optString("user_tixian_time");
		                    	   String state=jsonObj.optString("user_tixian_type");
		                    	 	map = new HashMap<String, String>();
									// Every row stores the same requesting id, not a per-record
									// value.
									map.put("id", id);
									map.put("state", state);
									map.put("date", date);
									map.put("mon", chongzhi_price);	
									rows.add(map);
		                       }
						}
						// The rows list is sent as msg.obj even when it is empty, and ht appends
						// it as-is.
						ht.obtainMessage(0, rows).sendToTarget();// 执行耗时的方法之后发送消给handler
					} catch (JSONException e) {
						System.out.println("Jsons parse error !");
						e.printStackTrace();
					}
				} else {
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						// Reached for any non-200 status; Toast must be created on the main
						// thread, hence runOnUiThread.
						public void run() {
							Toast.makeText(getApplicationContext(), "没有可用网络",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while encoding, executing or reading the request shows the toast
				// through message 1.
				ht.sendEmptyMessage(1);
			}
			// Message 2 is sent on every path, including after failures, and ht's default branch
			// ignores it.
			ht.sendEmptyMessage(2);
			return loginValidate;
		}
		
		    private Handler ht = new Handler() {
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            switch (msg.what) {
		            case 0:
		                // The unchecked cast relies on message 0 always carrying the rows list
		                // built in spServer1. addAll appends, so a second load would add to the
		                // rows already shown.
		                list.addAll((List<Map<String, String>>) msg.obj);
		                myadapter.notifyDataSetChanged();
		                break;
		            case 1:
		                Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		                break;

		            default:
		                break;
		            }
		        };
		    };
		    
		    /**
		     * Builds a new DefaultHttpClient on each call, with a 5000 ms connect timeout and a
		     * 10000 ms read timeout.
		     */
		    public HttpClient getHttpClient() {
				BasicHttpParams httpParams = new BasicHttpParams();
				// 设置连接超时
				HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
				// 设置socket超时
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParams);
				return client;
			}
		    
		    class BusinessmanListAdapter extends BaseAdapter {
				private Context context;
				List<Map<String, String>> fangcilist;
				public BusinessmanListAdapter(Context context,
						List<Map<String, String>> fangcilist) {
					this.context = context;
					this.fangcilist = fangcilist;
					System.out.println("==list==="+fangcilist.size());
				}
				@Override
				public int getCount() {
					System.out.println("getCount==="+fangcilist.size());
					return fangcilist.size();
				}
				@Override
				public Object getItem(int position) {
					System.out.println("getItem==="+position);
					return fangcilist.get(position);
				}
				@Override
				public long getItemId(int position) {
					System.out.println("getItemId==="+position);
					return position;
				}
				
				@Override
				public View getView(final int position, View converView, ViewGroup parent) {
					 ViewHolder viewHolder;
					 LayoutInflater minflater = LayoutInflater.from(context);
					// Inflates the row layout only when there is no recycled view; the holder is
					// cached in the tag so recycled rows reuse the four TextViews.
					if (converView == null) {
						viewHolder = new ViewHolder();
						converView = minflater.inflate(R.layout.detailed, null);
						viewHolder.det_name = (TextView) converView.findViewById(R.id.det_name);
						viewHolder.det_mon = (TextView) converView.findViewById(R.id.det_mon);
						viewHolder.det_date = (TextView) converView.findViewById(R.id.det_date);
						viewHolder.det_state= (TextView) converView.findViewById(R.id.det_state);
						converView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) converView.getTag();

					}
					System.out.println("+++++arg0==" + position);
					Map<String, String> map = fangcilist.get(position);
					// The name column always shows the same fixed withdrawal label.
					viewHolder.det_name.setText("提现");
					viewHolder.det_mon.setText(map.get("mon"));
					viewHolder.det_date.setText(map.get("date"));
					// Maps the status code to text: "1" means transaction succeeded, "0" means the
					// withdrawal request is pending, "2" means the withdrawal failed, and any
					// other value clears the field. The value is never null because spServer1
					// fills it with optString.
					if(map.get("state").equals("1"))
					{
						viewHolder.det_state.setText("交易成功");
					}else if(map.get("state").equals("0")){
						viewHolder.det_state.setText("申请提现中");
					}else if(map.get("state").equals("2")){
						viewHolder.det_state.setText("提现失败");
					}else{
						viewHolder.det_state.setText("");
					}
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

}
