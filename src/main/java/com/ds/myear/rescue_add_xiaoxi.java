/*
 * Shows a list of messages fetched from a server for the user id saved in the "test" shared
 * preferences. onCreate wires the back image to fanhui, reads the id and starts driveServer on a
 * new thread, which calls BreakServer. BreakServer POSTs the id, turns the "ds" array into maps in
 * the shared list field and sends message 0 to ht. On the main thread, ht then builds a
 * ListAdapter over that list and attaches it to the list view. Each row opens details_Page with
 * that row's shop id under "dpid".
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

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

public class rescue_add_xiaoxi extends Activity{
	private ListView listview;
	ImageView breck;
	String id;
	/**
	 * Rows added by BreakServer on the worker thread, each with keys "titel", "com" and "dpid";
	 * the adapter later wraps this same list object.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Holds the most recently built row; BreakServer assigns a new map for each accepted item.
	 */
	Map<String, String> map = null;
	private ListAdapter myadapter;
	 /**
	  * Milliseconds passed to getHttpClient: 5000 to open the connection, and 10000 below to wait
	  * for data.
	  */
	 private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	  private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_page);
		listview = (ListView) findViewById(R.id.xiaoxilist);
		breck = (ImageView) findViewById(R.id.xiaoxin_back);
		breck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fanhui();
			}
		});
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no id is stored, and the request is still sent with
		// it.
		id = sharedPreferences.getString("id", "");
		// The network call runs off the main thread, and its rows reach the screen only when ht
		// receives message 0.
		new Thread(driveServer).start();
	}
	
	   Runnable driveServer =new Runnable()
	   {
	       public void run()
	       {
	         try 
	         {
	           System.out.println("id=="+id);
	          // Exceptions are printed and swallowed, so a failure leaves the list view with no
	          // adapter.
	          BreakServer(id);
	         } catch (Exception e) {
	           e.printStackTrace();
	         }
	 
	       }
	   };
	   
	   
	   
	   /**
	    * Returns true whenever the status is 200, even if JSON parsing then fails; driveServer
	    * ignores the result.
	    */
	   private boolean BreakServer(String id) {
			boolean loginValidate = false;
			String urlStr = "http://api.example/index.aspx?ds=send&cm=list";
			HttpPost request = new HttpPost(urlStr);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = getHttpClient().execute(request);
				// Any other status skips parsing and sends no message, so the list view stays
				// empty.
				if (response.getStatusLine().getStatusCode() == 200) {
					loginValidate = true;
					String responseMsg = EntityUtils.toString(response.getEntity());
					System.out.println(responseMsg);
					try {
						JSONObject result = new JSONObject(responseMsg);// 取得JSON对象
						// getJSONArray throws JSONException when "ds" is absent, which is caught
						// below, so message 0 is not sent.
						JSONArray jsonObjs = result.getJSONArray("ds");// 取得JSON数组
						for (int i = 0; i < jsonObjs.length(); i++) {
		                    JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
		                       String titel=jsonObj.optString("title");
		                       // Items whose title is missing or empty are skipped; for example,
		                       // if one of three items lacks "title", two rows are added.
		                       // optString returns "" for the other missing keys.
		                       if(!titel.equals("")){
		                       String com=jsonObj.optString("content");
		                       String dpid=jsonObj.optString("shop_id");
		                       map=new HashMap<String, String>();
		                      map.put("titel",titel);
		                    map.put("com",com);
		                    map.put("dpid",dpid);
		                       list.add(map);
		                       }
						}
						// Sent after the loop even when no item passed the title check, which
						// shows an empty list.
						ht.sendEmptyMessage(0);// 执行耗时的方法之后发送消给handler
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
	   
	   private Handler ht = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            // 如果消息而来自子线程
	            case 0:
	                System.out.println("进入case0");
	                // A new adapter is created for each message 0, and it wraps the list object
	                // itself rather than a copy.
	                myadapter = new ListAdapter(rescue_add_xiaoxi.this, list);
	                listview.setAdapter(myadapter);
	                break;
	            default:
	                break;
	            }
	        };
	    };
	    /**
	     * Builds a new DefaultHttpClient on each call, using the connect and read timeouts above.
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

		class ListAdapter extends BaseAdapter {
			private Context context;
			List<Map<String, String>> fangcilist;

			public ListAdapter(Context context, List<Map<String, String>> fangcilist) {
				System.out.println("进入ListAdapter");
				this.context = context;
				this.fangcilist = fangcilist;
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
			public View getView(final int position, View converView, ViewGroup parent) {
				System.out.println("进入getView");
				ViewHolder viewHolder;
				LayoutInflater minflater = LayoutInflater.from(context);
				// Inflates a row only when there is no recycled view; the holder is kept in the
				// view's tag so recycled rows skip findViewById.
				if (converView == null) {
					viewHolder = new ViewHolder();
					converView = minflater.inflate(R.layout.xiaoxi, null);
					viewHolder.textView1 = (TextView) converView
							.findViewById(R.id.textView1);
					viewHolder.textView2 = (TextView) converView
							.findViewById(R.id.textView2);
					converView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) converView.getTag();

				}
				System.out.println("+++++arg0==" + position);
				Map<String, String> map = fangcilist.get(position);
				System.out.println("map.get(titel)=="+map.get("titel"));
				// Text is set only for non-empty titles; a recycled view given an empty title
				// would keep its earlier text.
				if (!map.get("titel").equals("")) {
					viewHolder.textView1.setText("标题:"+ map.get("titel"));
					viewHolder.textView2.setText("内容:"+map.get("com"));
				}
				// The listener is replaced on every bind, so a click always uses the position this
				// view currently shows.
				converView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						 // Passes the row's shop_id value to the details page under the key
						 // "dpid".
						 bundle.putString("dpid", fangcilist.get(position).get("dpid"));
						 Intent in = new Intent(rescue_add_xiaoxi.this, details_Page.class);
						 in.putExtras(bundle);
						 startActivity(in);
					}
				});
				return converView;
			}

			final class ViewHolder {
				TextView textView1;
				TextView textView2;
				
			}
		}
	    @Override
		public boolean onKeyUp(final int keyCode, final KeyEvent event) {
			// Only the first back-key release closes the page, not auto-repeats; returning false
			// reports the event as not consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// 判断用户是否点击了“返回键”
				fanhui(); // 关闭当前页面
				System.out.println("按键返回");
			}
			return false;
		}

		/**
		 * 关闭当前页面的方法
		 */
		public void fanhui() {
			finish();
		}
}
