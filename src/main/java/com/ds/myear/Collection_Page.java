/*
 * Loads the collection list for one user. onCreate reads the stored user id from the "test"
 * preferences and starts a worker thread, which POSTs that id with type "1" and turns each entry
 * of the "ds" array into a row map. The rows go to the main-thread handler ht, which appends them
 * to the list the adapter wraps and refreshes it. Tapping a row opens details_Page with that row's
 * shopid as "dpid". The request runs once per onCreate; there is no refresh or paging.
 */
package com.ds.myear;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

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

public class Collection_Page extends Activity {
	private ListView listview;
	/**
	 * Written by the worker thread with the body of the last response that returned status 200;
	 * nothing else reads it.
	 */
	private String responseMsg="";
	 /** 指定连接超时 */
    private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟
    private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟
    private BusinessmanListAdapter myadapter;
    /**
     * Read in onCreate before the worker starts; if the preference is missing it is "", and that
     * empty id is still sent.
     */
    String id;
    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.collection_page);
	        listview=(ListView) findViewById(R.id.collectionlist);
	        
	        SharedPreferences share=getSharedPreferences("test", MODE_PRIVATE);
			id=share.getString("id","");
	        // The adapter wraps the same list that ht fills with the rows CollectionServer reads.
	        myadapter=new BusinessmanListAdapter(this, list);
	 	  	listview.setAdapter(myadapter);
	        // The network call blocks, so it runs off the main thread; its rows reach the list
	        // only through ht.
	        new Thread(driveServer).start();
	 	}
    Runnable driveServer= new Runnable() {
    	@Override
    	public void run() {
    		try{
    			CollectionServer(id); 	    	
    		} catch (Exception e) {
    			e.printStackTrace();
			}	
    	}
    };
    /**
     * Returns true whenever the status is 200, even if the JSON then fails to parse. On any other
     * status or an exception it returns false, posts nothing, and the list stays empty with no
     * message to the user. driveServer ignores the result.
     */
    private boolean CollectionServer(String id) {
    	 boolean loginValidate = false;

    	 String urlStr = "http://api.example/index.aspx?ds=user&cm=collection";
   		 HttpPost request = new HttpPost(urlStr);
   		/** * 添加post参数 */ 
   		 List<NameValuePair> params = new ArrayList<NameValuePair>();
   		 params.add(new BasicNameValuePair("id", id));
   		 params.add(new BasicNameValuePair("type", "1"));
   		 try {
   		 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
   		 /** * 判断连接情况 */
   		 HttpClient httpClient = getHttpClient();
   		 HttpResponse response = httpClient.execute(request);
   		 // On a status other than 200, no rows are parsed and nothing is posted to ht.
   		 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
   		 loginValidate = true;
   		 /** * 处理服务器回应 */
   		 responseMsg = EntityUtils.toString(response.getEntity());
   		 System.out.println(responseMsg);
   		 String ids = "", img = "",name ="",pf="",doc="";
   		 try {
   			 org.json.JSONObject o = new org.json.JSONObject(responseMsg);
   				JSONArray jsonObjs = o.getJSONArray("ds");
   				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
   				for (int i = 0; i < jsonObjs.length(); i++) {
   					JSONObject o1 = (JSONObject)jsonObjs.opt(i);
   					
   					
   					ids=o1.optString("id");
   					// Entries with a missing or empty "id" are skipped. For example, three entries
   					// whose ids are "7", "" and "9" give two rows.
   					if(!ids.equals("")){
   					 img= o1.optString("img");
   					name=o1.optString("name");
   				     pf=o1.optString("pf");
   				     doc=o1.optString("doc");
   				     // The row keeps "shopid" rather than "id"; the click handler sends shopid as
   				     // "dpid". "img" is read but not stored, and the adapter shows no picture.
   				     String sphopid=o1.optString("shopid");
  	   				// Each entry gets a new map, so every row is a separate object even though the
  	   				// shared field is reassigned on each pass.
  	   				map = new HashMap<String, String>();				   
  	   				map.put("shopid", sphopid);
  	   				 map.put("name", name);
  	   				    map.put("pf", pf);
  	   				    map.put("doc", doc);
  	   				   
  	   				    rows.add(map);
   					}
   					}
   				// The rows and the adapter refresh are posted to the main thread.
   				ht.obtainMessage(0, rows).sendToTarget();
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
     * Each call builds a new client with a 5-second connect timeout and a 10-second wait for data.
     */
    public HttpClient getHttpClient(){  
	       
        BasicHttpParams httpParams = new BasicHttpParams();  
        
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
        
          HttpClient httpClient = new DefaultHttpClient(httpParams);  
        
          return httpClient;  
      }  
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    Map<String, String> map = null;
    /**
     * Only what 0 is handled: it adds the rows it carries to list and refreshes the adapter.
     */
    private Handler ht = new Handler(){
	 	   
     	public void handleMessage(Message msg){
     		super.handleMessage(msg);
     		
     		switch(msg.what){
     		case 0:
     			System.out.println("进入case0");
     			// msg.obj must be the List<Map<String, String>> built by CollectionServer; the
     			// cast is unchecked.
     			list.addAll((List<Map<String, String>>) msg.obj);
     			myadapter.notifyDataSetChanged();
     			
     			break;
     				
     		}
     	}
      };
      class BusinessmanListAdapter extends BaseAdapter{
    	  	List<Map<String, String>> fangcilist; 	
    	  	private Context context;
    	    	
    	    	  /**
    	    	   * The adapter keeps the list object it is given, so rows that ht adds appear
    	    	   * after notifyDataSetChanged without a new adapter.
    	    	   */
    	    	  public BusinessmanListAdapter(Context context,List<Map<String, String>> list) {
    	    		  this.context = context;
    	    		  this.fangcilist = list;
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
    	    	public View getView(final int position, View converView, ViewGroup arg2) {
    	   			
    	   		LayoutInflater minflater = LayoutInflater.from(context);
    	   		ViewHolder viewHolder = null;
    	   		// A new row view is inflated only when none is recycled; a recycled view brings
    	   		// back its holder through its tag.
    	   		if (converView == null) {
    	   		   viewHolder = new ViewHolder();
    	   		   converView = minflater.inflate(R.layout.business, null);
    	   		   viewHolder.icon = (ImageView)converView.findViewById(R.id.image_tu);
    	   		   viewHolder.sjname = (TextView)converView.findViewById(R.id.dpname);
    	   		   viewHolder.fuwu = (TextView)converView.findViewById(R.id.dpfw);
    	   		   viewHolder.fen = (RatingBar)converView.findViewById(R.id.dpfen);
    	   		   viewHolder.gps = (TextView)converView.findViewById(R.id.dpgps);
    	   		   converView.setTag(viewHolder);
    	   		  }else {
    	   		    viewHolder = (ViewHolder) converView.getTag();
    	   		  }
    	   		  System.out.println("+++++arg0=="+position);
    	   		 
    	   		  Map<String, String> map=fangcilist.get(position);
    	   	   viewHolder.sjname.setText(map.get("name"));
    	   	   // An empty "pf" shows a rating of 2; otherwise the text is parsed, so "3.5" gives
    	   	   // 3.5.
    	   	   if(map.get("pf").equals("")){
    	   		   viewHolder.fen.setRating(2);
    	   	   }else{
    	   	   viewHolder.fen.setRating(Float.parseFloat(map.get("pf")));
    	   	   }
    	   	   viewHolder.gps.setText(map.get("doc"));
    	   	
    	   	   // The listener is set again on every bind, so a recycled view opens the row at its
    	   	   // current position, read from the list at click time.
    	   	   converView.setOnClickListener(new View.OnClickListener() {
    	   		   @Override
    	   			public void onClick(View v) {
    	   		       Bundle bundle2=new Bundle();
    	   		      Map<String, String> map=fangcilist.get(position);
    	   		      System.out.println("dpid==="+map.get("shopid"));
    	   		       bundle2.putString("dpid", map.get("shopid"));
    	   		       Intent in=new Intent(Collection_Page.this, details_Page.class);
    	   		        in.putExtras(bundle2);
    	   		       startActivity(in);
    	   			}
    	   		   });
    	   			return converView;
    	     }
    	     final class ViewHolder {   
    	 	    ImageView icon;
    	 	    TextView sjname;
    	 	    TextView fuwu;
    	 	    RatingBar fen;
    	 	    TextView gps;
    	 	   }
    	     }                        
}
