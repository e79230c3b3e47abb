/*
 * Lists the people the signed-in user has recommended, one row per phone number with a time.
 * onCreate attaches RecommendListAdapter to list and starts tuijianServer. RecommendServer fetches
 * and parses the rows on a worker thread into a new list and hands it to ht in a message. ht
 * appends the rows to list and notifies the adapter on the main thread. list is changed only
 * there, because the adapter reads it on that thread.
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

/*--鼓励推荐--*/
public class Recommend_Page extends Activity
{
	ImageView recom_break;
	private ListView listview;
	private RecommendListAdapter myadapter;
	private String responseMsg = "";
	private String id;
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟
	/**
	 * Reused as a scratch reference while parsing; each row gets a new HashMap, so rows already
	 * added are not overwritten.
	 */
	Map<String, String> map = null;
	/**
	 * The same instance is held by the adapter, so it must be changed only on the main thread and
	 * followed by notifyDataSetChanged.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recommend_page);
		listview = (ListView) findViewById(R.id.recommendlist);
		recom_break = (ImageView) findViewById(R.id.recom_break);
		recom_break.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Recommend_Page.this.finish();
			}
		});	
		SharedPreferences userInformation = getSharedPreferences("test",Activity.MODE_PRIVATE);
		id = userInformation.getString("id", "");
		myadapter = new RecommendListAdapter(this, list);
		listview.setAdapter(myadapter);
		new Thread(tuijianServer).start();
	};
	Runnable tuijianServer = new Runnable() 
	{
		public void run() 
		{
			try 
			{
				RecommendServer(id);
			} catch (Exception e) {e.printStackTrace();}
		}
	};
	 private Handler ht = new Handler(){  
	        @SuppressWarnings("unchecked")
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            switch(msg.what){  
	            case  0:
	            	 // Appends rather than replaces. One fetch is started per onCreate, so the
	            	 // rows appear once.
	            	 list.addAll((List<Map<String, String>>) msg.obj);//在主线程里加入列表
	            	 myadapter.notifyDataSetChanged();
	            	break;
	            } 
	        }    
	    }; 
	private boolean RecommendServer(String id) 
	{
		boolean loginValidate =false;
		String urlStr = "http://api.example/index.aspx?ds=user&cm=tuijian";
		final HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        try 
        {
            // Form fields are encoded as UTF-8.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
            final HttpResponse response = getHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200) 
            {
            	loginValidate =true;
                responseMsg = EntityUtils.toString(response.getEntity());
                System.out.println(responseMsg);
                try 
                {
        	    		// Expects a JSON object with a "ds" array. Rows whose phone is empty or
        	    		// missing are skipped: for
        	    		// [{"phone":"","time":"x"},{"phone":"a","time":"y"}] only the "a" row is
        	    		// kept.
        	    		JSONArray jsonObjs = new JSONObject(responseMsg).getJSONArray("ds");
        	    		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        	    		for(int i = 0; i < jsonObjs.length();i++)
        	    		{	
        	    			 JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
        			    		 if(!jsonObj.optString("phone").equals(""))
        			    		 {
        			    			  map = new HashMap<String, String>();
        			    			  map.put("phone", jsonObj.optString("phone"));
        			    			  map.put("time", jsonObj.optString("time"));
        			    			  rows.add(map);
        			    		 }
        	    		}
        	    		// Sent even when no row qualified; appending an empty list leaves the view
        	    		// unchanged.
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
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }
	/**
	 * Holds the very list the activity changes, so rows appended in ht appear after
	 * notifyDataSetChanged without being passed in again.
	 */
	class RecommendListAdapter extends BaseAdapter
    {
        private Context context;// 上下文对象
        List<Map<String, String>> tuijianlist;//定义一个list对象
        public RecommendListAdapter (Context context,List<Map<String, String>> list)
        {
        	this.context = context;
        	this.tuijianlist = list;
        }
		@Override
		public int getCount() 
		{
			return tuijianlist.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return tuijianlist.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			// The position doubles as the row id, because the rows carry no id of their own.
			return position;
		}
		@Override
		public View getView(int position, View converView, ViewGroup parent) 
		{
			LayoutInflater minflater=LayoutInflater.from(context);
            ViewHolder viewHolder = null;
            // A recycled row view already carries its ViewHolder in the tag. Inflating and finding
            // the child views happen only when no view is offered.
            if (converView==null) 
            {
                viewHolder = new ViewHolder();
                // Inflated with no parent, so the root layout params declared in the row layout
                // are not applied.
                converView = minflater.inflate(R.layout.recommend,null);
                viewHolder.recomname = (TextView) converView.findViewById(R.id.recomname);
                viewHolder.recomdate = (TextView) converView.findViewById(R.id.recomdate);
                converView.setTag(viewHolder);
            }  else {
                viewHolder = (ViewHolder) converView.getTag();
            }
           Map<String, String> map = tuijianlist.get(position);
           viewHolder.recomname.setText(map.get("phone"));
           viewHolder.recomdate.setText(map.get("time"));
   		 return converView;
		}
        final class ViewHolder //定义控件集合，提高效率
        {
        	TextView recomname;
        	TextView recomdate;
        }
    }
}
