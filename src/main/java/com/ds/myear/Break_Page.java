/*
 * Fetches a list of records for the stored user id and shows it in a ListView. onCreate reads "id"
 * from the "test" preferences, binds the initially empty list to BreakListAdapter and starts a
 * thread that runs BreakServer. BreakServer posts the id to the server and turns each JSON row
 * with a non-empty id into a map. It hands the rows to the Handler ht, which appends them to list
 * on the main thread and refreshes the adapter. getView formats each row, trimming the price with
 * subZeroAndDot and picking a status label from the state and now fields.
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Context;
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

public class Break_Page extends Activity
{
	ImageView breaks_back;
	private ListView listview;
	private BreakListAdapter myadapter;
	/**
	 * Raw body of the last response that returned status 200.
	 */
	private String responseMsg = "";
	private String id;
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟
	/**
	 * Scratch reference reused while parsing; each row gets a fresh HashMap, so earlier rows are
	 * not overwritten.
	 */
	Map<String, String> map = null;
	/**
	 * Backing list shared with the adapter; it is only changed inside ht, on the main thread.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.breaks_page);
		listview = (ListView) findViewById(R.id.breakslist);
		breaks_back = (ImageView) findViewById(R.id.breaks_back);
		breaks_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Break_Page.this.finish();
			}
		});	
		SharedPreferences userInformation = getSharedPreferences("test",Activity.MODE_PRIVATE);
		// A missing id yields an empty string, which is still sent as the id parameter.
		id = userInformation.getString("id", "");
		// The adapter holds this same list object, so rows added later appear after
		// notifyDataSetChanged.
		myadapter = new BreakListAdapter(this, list);
		listview.setAdapter(myadapter);
		// The network call runs on a separate thread so it does not block the main thread.
		new Thread(driveServer).start();
	};
	Runnable driveServer = new Runnable() 
	{
		public void run() 
		{
			try 
			{
				BreakServer(id);
			} catch (Exception e) {e.printStackTrace();}
		}
	};
	 /**
	  * Created during field initialization on the main thread, so handleMessage runs there and may
	  * touch the list and adapter.
	  */
	 private Handler ht = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            switch(msg.what){  
	            case  0:
	            	 System.out.println("进入case0");
	            	 list.addAll((List<Map<String, String>>) msg.obj);// 子线程取到的行在主线程加入列表并通知
	            	 // Needed because the adapter reads the list directly and is not told of the
	            	 // additions otherwise.
	            	 myadapter.notifyDataSetChanged();
	            	break;
	            } 
	        }    
	    }; 
	/**
	 * Returns true for any HTTP 200 response, even when JSON parsing fails. A non-200 status or an
	 * exception returns false and posts nothing to ht.
	 */
	private boolean BreakServer(String id) 
	{
		boolean loginValidate =false;
		String urlStr = "http://api.example/index.aspx?ds=user&cm=youhui";
		final HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        try 
        {
            // Sends the id as a UTF-8 url-encoded form body.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
            final HttpResponse response = getHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200) 
            {
            	loginValidate =true;
                responseMsg = EntityUtils.toString(response.getEntity());
                System.out.println(responseMsg);
                try 
                {
        	    		// The body must be an object holding an array "ds"; a missing key or
        	    		// malformed JSON throws JSONException, caught below, and then no message
        	    		// is posted.
        	    		JSONArray jsonObjs = new JSONObject(responseMsg).getJSONArray("ds");
        	    		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        	    		for(int i = 0; i < jsonObjs.length();i++)
        	    		{	
        	    			 JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
        			    		 // Rows whose id is absent or empty are dropped. optString returns
        			    		 // "" for absent keys, so every missing field is stored as an
        			    		 // empty string rather than null.
        			    		 if(!jsonObj.optString("id").equals(""))
        			    		 {
        			    			 String money = jsonObj.optString("money");
        			    			 String title = jsonObj.optString("title");
        			    			 String dpname = jsonObj.optString("dpname");
        			    			 String sj = jsonObj.optString("sj");
        			    			 String now = jsonObj.optString("now");
        			    			 String price =jsonObj.optString("price");					    			 
        			    			 String state = jsonObj.optString("state");
        			    		      map = new HashMap<String, String>();
        			    			  map.put("money", money);
        			    			  map.put("title", title);
        			    			  map.put("dpname", dpname);
        			    			  map.put("sj", sj);
        			    			  map.put("now", now);
        			    			  map.put("price", price);
        			    			  map.put("state", state);
        			    			  rows.add(map);
        			    		 }
        	    		}
        	    			    	    	 // All rows go in one message, so the list updates
        	    			    	    	 // once per fetch, even when rows is empty.
        	    			    	    	 ht.obtainMessage(0, rows).sendToTarget();		
        	    	} 
        		    catch (JSONException e) {
        		    System.out.println("Jsons parse error !");
        		    e.printStackTrace();
        	    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return loginValidate;
	}
	public HttpClient getHttpClient() 
	{
        // Each call builds a new client with a 5 second connect timeout and a 10 second read
        // timeout.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }
	/**
	 * Trims trailing zeros after a decimal point. For example, "12.500" becomes "12.5", and
	 * "12.00" becomes "12." then "12". "100" has no dot and is left unchanged, which is why the
	 * trim runs only when a dot exists. A leading dot such as ".50" has index 0 and is not trimmed
	 * either.
	 */
	public static String subZeroAndDot(String s)
	{
		if (s.indexOf(".") > 0)
		{
			// Although the quantifier is reluctant, the end anchor forces the match to cover the
			// whole trailing run of zeros.
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		System.out.println("s===" + s);
		return s;
	}
	class BreakListAdapter extends BaseAdapter
    {
        private Context context;// 上下文对象
        /**
         * Same list reference as Break_Page.list, so additions made by ht are seen here.
         */
        List<Map<String, String>> fangcilist;//定义一个list对象
        public BreakListAdapter (Context context,List<Map<String, String>> list)
        {
        	this.context = context;
        	this.fangcilist = list;
        	System.out.println("==list==="+fangcilist.size());
        }
		@Override
		public int getCount() 
		{
			System.out.println("getCount==="+fangcilist.size());
			return fangcilist.size();
		}
		@Override
		public Object getItem(int position) 
		{
			System.out.println("getItem==="+position);
			return fangcilist.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			System.out.println("getItemId==="+position);
			// The row position doubles as its id.
			return position;
		}
		@Override
		public View getView(int position, View converView, ViewGroup parent) 
		{
			LayoutInflater minflater=LayoutInflater.from(context);
            ViewHolder viewHolder = null;
            // Recycled row views keep their ViewHolder in the tag, so the findViewById lookups run
            // only once per inflated view.
            if (converView==null) 
            {
                viewHolder = new ViewHolder();
                converView = minflater.inflate(R.layout.breaks,null);
                viewHolder.break_qian = (TextView) converView.findViewById(R.id.break_qian);
                viewHolder.break_name = (TextView) converView.findViewById(R.id.break_name);
                viewHolder.break_dpname = (TextView) converView.findViewById(R.id.break_dpname);
                viewHolder.break_sj = (TextView) converView.findViewById(R.id.break_sj);
                viewHolder.textView1 = (TextView) converView.findViewById(R.id.textView1);
                viewHolder.break_state = (TextView) converView.findViewById(R.id.break_state);
                converView.setTag(viewHolder);
            }  else {
                viewHolder = (ViewHolder) converView.getTag();
            }
           System.out.println("fangcilist==="+fangcilist.size());
           Map<String, String> map = fangcilist.get(position);
           // A row with an empty price is blanked entirely. Every field is reset because a
           // recycled view may still show another row's text.
           if(!map.get("price").equals(""))
           {
               viewHolder.break_qian.setText(subZeroAndDot(map.get("price")));     
               viewHolder.textView1.setText("￥");           
               viewHolder.break_name.setText(map.get("title"));
               viewHolder.break_dpname.setText(map.get("dpname")); 
               viewHolder.break_sj.setText(map.get("sj"));
               // Expired wins whenever state or now is "1". Otherwise the label is blank if both
               // are "0", the invalid label if state is "3", and blank otherwise. For example,
               // state "3" with now "1" shows expired, because the first test matches.
               if(map.get("state").equals("1")||map.get("now").equals("1"))
   				{
            	   viewHolder.break_state.setText("已过期");
   				}
   				else
   				{
                  if(map.get("state").equals("0")&&map.get("now").equals("0")) 
                 {  
                	 viewHolder.break_state.setText("");
                 }
                  else if(map.get("state").equals("3")) 
                 {   
                	 viewHolder.break_state.setText("已失效");
                 }
                  else
                 {
                	 viewHolder.break_state.setText("");
                 }
   				}   
           }
           else
           {
               viewHolder.break_qian.setText("");
               viewHolder.textView1.setText("");
               viewHolder.break_name.setText("");
               viewHolder.break_dpname.setText("");
               viewHolder.break_sj.setText("");
               viewHolder.break_state.setText("");
               }
			  final String s = map.get("id");
			  converView.setOnClickListener(new View.OnClickListener() 
			  {	
				@Override
				public void onClick(View v) 
				{			
				}
			 });

   		 return converView;
		}
        final class ViewHolder //定义控件集合，提高效率
        {
        	TextView break_qian;
        	TextView break_name;
        	TextView break_dpname;
        	TextView break_sj;
        	TextView break_state;
        	TextView textView1;
        }
    }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	    {
		// A repeat count of 0 ignores auto-repeated key events. The method returns false, so the
		// event is not reported as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) 
		{ 	    
			finish();
			System.out.println("按键返回");
		}
		return false;
	}
}
