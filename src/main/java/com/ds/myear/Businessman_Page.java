package com.ds.myear;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.dingshen.imgscroll.LTAsyncImageLoader;
import com.dingshen.imgscroll.isNet;
import com.ds.myecar.R;
import com.example.view.ExpandTabView;
import com.example.view.ViewLeft;
import com.example.view.ViewMiddle;
import com.example.view.ViewRight;
import com.example.view.ViewTow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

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

/**
 * Lists entries from the shop list endpoint, one page at a time. Pulling down reloads from page 1.
 * Pulling up appends the next page.
 */
public class Businessman_Page extends Activity implements XListView.IXListViewListener {
	ImageView busin_brack;
	private XListView mListView;
	private BusinessmanListAdapter myadapter;
	/**
	 * The page number sent with every request. onRefresh resets it to 1 and onLoadMore adds 1. The
	 * "page" value of each parsed response overwrites it, on the main thread in ht.
	 */
	int page=1;
	/**
	 * load counts the requests started (set after the page and filters, so a thread that reads it
	 * sees them), done is the last of them that has answered, and claimed the last that a thread has
	 * taken. Only the answer of request load is shown; onLoadMore starts none while it is still open.
	 */
	volatile int load=0;
	int done=0,claimed=0;
	/**
	 * Filter values sent as "class", "qu" and "paixu". While quyu is empty, the saved city is sent
	 * instead of "qu".
	 */
	String liebie="",quyu="",paixu="";
	
	
	 /** 指定连接超时 */
    private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟
    private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ViewTow viewtow;
	private Handler mHandler = new Handler();
	private String cityid;
	isNet is=new isNet();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	   private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.businessman_page);
	        
	        busin_brack=(ImageView) findViewById(R.id.busin_brack);
	        busin_brack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	        // The stored "gps" value goes into the static ViewTow.gps before initView constructs
	        // viewtow, so it is already set when that constructor runs.
	        SharedPreferences shared = getSharedPreferences("gps", MODE_PRIVATE);
			String gps = shared.getString("gps", "");
			System.out.println("获取的城市=="+gps);
			ViewTow.gps=gps;
			
	        initView();
	        initVaule();
	        initListener();
	       
	        // The adapter wraps this same list object, so rows cleared by onRefresh or added by ht
	        // show up after notifyDataSetChanged without a new adapter.
	        myadapter=new BusinessmanListAdapter(this, list);
	 	  	mListView.setAdapter(myadapter);
	 	  	// With no network no request is made, and the list stays empty until the user pulls to
	 	  	// refresh.
	 	  	if(is.isNetwordAvaliable(getApplicationContext())){
	 	  				  	onRefresh();
	 	  		}else{
	 	  			Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
	 	  		}
	 	  	
	 	}
	 /** * 初始化控件 */
	 	
	 	private void initView() {
	 	 mListView=(XListView) findViewById(R.id.businessmanlist);
	 	mListView.setPullLoadEnable(true);
	 	mListView.setXListViewListener(this);
	 	 expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
	 	 viewLeft = new ViewLeft(this);
	 	 viewMiddle = new ViewMiddle(this);
	 	viewRight = new ViewRight(this);
	 	viewtow = new ViewTow(this);
	 	 
	 	}

	 /** * 初始化数据 */ private void initVaule() {

	 	 
	         // The add order fixes the tab positions: 0 viewMiddle, 1 viewtow, 2 viewLeft, 3
	         // viewRight. The setTitle indexes below and getPositon rely on it.
	         mViewArray.add(viewMiddle);
	 	  mViewArray.add(viewtow);
	 	  mViewArray.add(viewLeft);
	 	 
	 	 mViewArray.add(viewRight);
	 	
	 	// These initial titles are overwritten just below by each view's getShowText().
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

	 	 // Each listener stores its filter before calling onRefresh, because the request started
	 	 // there reads the fields. viewLeft sets paixu and viewMiddle sets liebie, both from the
	 	 // shown text. viewtow sets quyu from the distance value, not the text. viewRight only
	 	 // updates its tab title and starts no request.
	 	 viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

	 	 @Override

	 	 public void getValue(String distance, String showText) {
	 		 System.out.println("showText=="+showText+"distance=="+distance);
	 		paixu=showText;
	 	  onRefresh();
	 	 onRefreshs(viewLeft, showText);
	 	 }

	 	 }); viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() { @Override public void getValue(String distance, String showText) { System.out.println("showText=="+showText ); liebie=showText;
	 	 onRefresh();
	 	 onRefreshs(viewMiddle, showText);
	 	 } 
	 	 }); viewtow.setOnSelectListener(new ViewTow.OnSelectListener() { @Override public void getValue(String distance, String showText) { onRefreshs(viewtow, showText); quyu=distance; onRefresh(); System.out.println("showText=" + showText); cityid=distance; } 
	 	 }); viewRight.setOnSelectListener(new ViewRight.OnSelectListener() { @Override public void getValue(String distance, String showText) { System.out.println("showText=="+showText ); onRefreshs(viewRight, showText); }
	 	 }); }
	
	

	 	/**
	 	 * Closes the open dropdown, then updates the tab title of the given view only if the text
	 	 * changed. A view not in mViewArray gives -1 and is ignored.
	 	 */
	 	private void onRefreshs(View view, String showText) {
	 		
	 	 expandTabView.onPressBack();
	 	 

	 	int position = getPositon(view);

	 	if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {

	 	 expandTabView.setTitle(showText, position);

	 	 }
	 	 }

	 	/**
	 	 * Matches by reference, not equals. Returns the first index that matches, or -1.
	 	 */
	 	private int getPositon(View tView) { 

	 	for (int i = 0; i < mViewArray.size(); i++) { 

	 	if (mViewArray.get(i) == tView) { 

	 	return i; 

	 	} 

	 	} 

	 	return -1; 

	 	}
	 	
	 	 /**
	 	  * A true result from onPressBack means an open dropdown was closed, and the press ends
	 	  * there. The activity finishes only when none was open.
	 	  */
	 	 @Override
	 	 public void onBackPressed() {
	 	if (!expandTabView.onPressBack()) {
	 	 finish();
	 	 }

	 	}
	 	/* * 服务器连接情况 */
	 	
	 	private boolean spServer() {
	 	 // Builds the form from the current filters and page, then posts it. An HTTP 200 sets the
	 	 // result to true even if the JSON then fails to parse.
	 	 boolean loginValidate = false;
	 	 int n;
	 	 // Each thread takes the last request; a thread that finds it already taken sends nothing.
	 	 synchronized(this){
	 		 if(claimed==load){
	 			 return loginValidate;
	 		 }
	 		 n=claimed=load;
	 	 }
	 String urlStr = "http://api.example/index.aspx?ds=shop&cm=list";
	 HttpPost request = new HttpPost(urlStr);
	/** * 添加post参数 */ 
	 List<NameValuePair> params = new ArrayList<NameValuePair>();
	 
	 SharedPreferences shared = getSharedPreferences("gps", MODE_PRIVATE);
		String gps = shared.getString("gps", "");
		// "city" and "qu" are never both sent. The stored gps value is used only while no quyu has
		// been chosen.
		if(quyu.equals("")){
			System.out.println("查询city=="+gps);
			params.add(new BasicNameValuePair("city", gps));
		}else{
			System.out.println("查询quyu=="+quyu);
			params.add(new BasicNameValuePair("qu", quyu));
		}
		System.out.println("查询liebie=="+liebie);
		params.add(new BasicNameValuePair("class", liebie));
		System.out.println("查询paixu=="+paixu);
	 params.add(new BasicNameValuePair("paixu",paixu));
	 // The page is sent as decimal text, e.g. page 3 becomes "3".
	 params.add(new BasicNameValuePair("page", page+""));
	 System.out.println("page=="+page);
	 try {
	 // Form fields are percent-encoded as UTF-8, so non-ASCII filter text keeps its characters.
	 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	 /** * 判断连接情况 */
	 HttpClient httpClient = getHttpClient();
	 HttpResponse response = httpClient.execute(request);
	 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	 loginValidate = true;
	 /** * 处理服务器回应 */
	 String responseMsg = EntityUtils.toString(response.getEntity());
	 System.out.println(responseMsg);
	 JSONObject jsonObj1 = null;
	 String id = "", img = "",name ="",pf="",doc="";
	 try {
		 jsonObj1 = new JSONObject(responseMsg);
		 // The server's page value goes to ht, which puts it in the local counter. If "page" is
		 // missing, getInt throws and no rows from this response are added.
		 int p=jsonObj1.getInt("page");
		 org.json.JSONObject o = new org.json.JSONObject(responseMsg);
			JSONArray jsonObjs = o.getJSONArray("ds");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonObjs.length(); i++) {
				 JSONObject o1 = (JSONObject)jsonObjs.opt(i);
				
			
				id=o1.optString("id");
				// optString yields "" for a missing key, so entries without an id are skipped.
				if(!id.equals("")){
				 img= o1.optString("img");
				name=o1.optString("name");
			     pf=o1.optString("pf");
			     doc=o1.optString("doc");
				// A new local map per entry, so each row is its own object, also while another
				// request's thread runs.
				Map<String, String> map = new HashMap<String, String>();				   
				  map.put("id", id);
				    map.put("name", name);
				    map.put("pf", pf);
				    map.put("doc", doc);
				    map.put("img", img);
				   
				    rows.add(map);
				}
			}
			// The list and notifyDataSetChanged must be changed on the main thread, so the request
			// posts its rows to ht instead of adding them.
			ht.obtainMessage(0, n, p, rows).sendToTarget();
	 } catch (JSONException e) {
	 System.out.println("Jsons parse error !");
	 e.printStackTrace();
	 }
	 } else {
		 ht.sendEmptyMessage(1);
	 }
	 } catch (Exception e) {
	 e.printStackTrace();
	 ht.sendEmptyMessage(1);
	 }
	 ht.obtainMessage(2, n, 0).sendToTarget();

	 return loginValidate;
	 }
	 
	 /** 获得超时参数的 HttpClient*/  
	  public HttpClient getHttpClient(){  
	      
	         // Each call builds a new client with a 5 s connect timeout and a 10 s read timeout. A
	         // timeout throws into the caller's catch.
	         BasicHttpParams httpParams = new BasicHttpParams();  
	       
	       //设置连接超时和 Socket 超时  
	      HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
	      HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
	        
	          HttpClient httpClient = new DefaultHttpClient(httpParams);  
	        
	          return httpClient;  
	      }  
	  
	 	
	 	
	 	/**
	 	 * Sends only "city", with no page or filters. Rows are appended without clearing list, and
	 	 * page is left as it was.
	 	 */
	 	private boolean spServer1(String cityid) {
	 		 boolean loginValidate = false;

	 		 String urlStr = "http://api.example/index.aspx?ds=shop&cm=list";
	 		 HttpPost request = new HttpPost(urlStr);
	 		/** * 添加post参数 */ 
	 		 List<NameValuePair> params = new ArrayList<NameValuePair>();
	 		 params.add(new BasicNameValuePair("city", cityid));
	 		 try {
	 		 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	 		 /** * 判断连接情况 */
	 		 HttpClient httpClient = getHttpClient();
	 		 HttpResponse response = httpClient.execute(request);
	 		 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	 		 loginValidate = true;
	 		 /** * 处理服务器回应 */
	 		 String responseMsg = EntityUtils.toString(response.getEntity());
	 		 System.out.println(responseMsg);
	 		 String id = "", img = "",name ="",pf="",doc="";
	 		 try {
	 			
	 			org.json.JSONObject o = new org.json.JSONObject(responseMsg);
	 			JSONArray jsonObjs = o.getJSONArray("ds");
	 			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	 			for (int i = 0; i < jsonObjs.length(); i++) {
	 				 JSONObject o1 = (JSONObject)jsonObjs.opt(i);
	 				
	 			
	 				id=o1.optString("id");
	 				if(!id.equals("")){
	 				 img= o1.optString("img");
	 				name=o1.optString("name");
	 			     pf=o1.optString("pf");
	 			     doc=o1.optString("doc");
	 				Map<String, String> map = new HashMap<String, String>();				   
	 				  map.put("id", id);
	 				    map.put("name", name);
	 				    map.put("pf", pf);
	 				    map.put("doc", doc);
	 				    map.put("img", img);
	 				   
	 				    rows.add(map);
	 				}
	 			}
	 			ht.obtainMessage(0, load, page, rows).sendToTarget();
	 		 } catch (JSONException e) {
	 		 System.out.println("Jsons parse error !");
	 		 e.printStackTrace();
	 		 }
	 		 } else {
	 			 ht.sendEmptyMessage(1);
	 		 }
	 		 } catch (Exception e) {
	 		 e.printStackTrace();
	 		 ht.sendEmptyMessage(1);
	 		 }

	 		 return loginValidate;
	 		 }
	 	Runnable spServer = new Runnable() { @Override public void run() { try {  

	 	spServer(); 

	 	} catch(Exception e){ e.printStackTrace(); } } };
	 	  /**
	 	   * The list is cleared and page reset before the request starts, so the results replace
	 	   * the old rows; answers of earlier requests are no longer shown. onLoad runs at once and
	 	   * does not wait for the response.
	 	   */
	 	  public void onRefresh() {
	 		 System.out.println("点击刷新");
	 		  
	    	   	      list.clear();
	    	   	      myadapter.notifyDataSetChanged();
	    	   	      page=1;
	    	   	      load++;
	 			new Thread(spServer).start();
	 			 onLoad();
	 		 
	 		 }
	 	   /**
	 	    * Rows from the next page are appended to the current list. For example, after the
	 	    * first load this requests page 2. While the last request has not answered, none is
	 	    * started.
	 	    */
	 	   public void onLoadMore() {
	 		  System.out.println("加载更多");
	 		  if(done!=load){
	 			  onLoad();
	 			  return;
	 		  }
	 		 page++;
	 		 load++;
	 		   new Thread(spServer).start();
	 			 onLoad();
	 		 
	 		 }
	 	   /**
	 	    * Hides both the refresh header and the load-more footer, and stamps the refresh time.
	 	    */
	 	   private void onLoad() {
	           mListView.stopRefresh();
	           mListView.stopLoadMore();
	           mListView.setRefreshTime("刚刚");
	       }
	 	   Runnable spServer1=new Runnable() {
	 	    	@Override
	 	    	public void run() {
	 	    		try{
		                             	
	 	    			spServer1(cityid);
        	        	
	 	    		} catch (Exception e) {
	 	    			e.printStackTrace();
         			}	
	 	    	}
	 	    };
	 	    /**
	 	     * Rows backing the adapter. Each maps id, name, pf, doc and img to strings, with ""
	 	     * for absent values.
	 	     */
	 	    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	      Map<String, String> map = null;
	 /**
	  * Created in a field initializer, so it uses the looper of the thread that builds the
	  * activity. what 0 adds the rows of request arg1 (if it is still the last one) and takes its
	  * page arg2; 1 says the request failed; 2 marks request arg1 answered.
	  */
	 @SuppressLint("HandlerLeak")
	private Handler ht = new Handler(){
	 	   
	     	public void handleMessage(Message msg){
	     		super.handleMessage(msg);
	     		
	     		switch(msg.what){
	     		case 0:
	     			System.out.println("进入case0");
	     			if(msg.arg1==load){
	     				page=msg.arg2;
	     				list.addAll((List<Map<String, String>>) msg.obj);
	     			}
	     			myadapter.notifyDataSetChanged();
	     			
	     			break;
	     		case 1:
	     			Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
	     			break;
	     		case 2:
	     			if(msg.arg1==load){
	     				done=load;
	     			}
	     			break;
	     				
	     		}
	     	}
	       };
	       /**自定义适配器*/                
	      
	       class BusinessmanListAdapter extends BaseAdapter{
	     	/**
	     	 * Reads the activity's list directly, so getCount always follows its current size.
	     	 */
	     	List<Map<String, String>> fangcilist; 	
	     	private Context context;
	     	
	     	  public BusinessmanListAdapter(Context context,List<Map<String, String>> list) {
	     		  this.context = context;
	     		  this.fangcilist = list;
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

	     	/**
	     	 * Reuses the ViewHolder stored in the tag of a recycled row instead of calling
	     	 * findViewById again.
	     	 */
	     	@Override
	     	public View getView(final int position, View converView, ViewGroup arg2) {
	    			
	    		LayoutInflater minflater = LayoutInflater.from(context);
	    		ViewHolder viewHolder = null;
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
	    	   // An empty pf shows a 5 rating. Any other value must parse as a float, or
	    	   // parseFloat throws.
	    	   if(map.get("pf").equals("")){
	    		   viewHolder.fen.setRating(5);
	    	   }else{
	    	   viewHolder.fen.setRating(Float.parseFloat(map.get("pf")));
	    	   }
	    	   viewHolder.gps.setText(map.get("doc"));
	    	 
	    	   final ViewHolder holder=viewHolder;
	    	   // A recycled row drops the picture of its earlier row; its tag names the URL of its
	    	   // own picture, so a late load for an earlier row is not set.
	    	   holder.icon.setImageDrawable(null);
	    	   holder.icon.setTag(null);
	    	   // An image is requested only when img is non-empty. The URL is the img value
	    	   // followed by the fixed ":500:500" suffix.
	    	   if(!map.get("img").equals("")){
	    	   String tou="http://img.example/img/read.aspx?id="+map.get("img")+":500:500";
	    	   holder.icon.setTag(tou);
	    	  
	    	   asyncImageLoader.loadDrawable(tou, new LTAsyncImageLoader.ImageCallback() {
	    			@Override
	    			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
	    			    // A null bitmap leaves the icon unchanged.
	    			    if (imageDrawable != null && imageUrl.equals(holder.icon.getTag())) {
	    			   holder.icon.setImageBitmap(imageDrawable);
	    			    }
	    			   }
	    			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	    				
	    			}
	    			});
	    	   }
	    	   // The row is looked up by position at click time, and its id is passed to
	    	   // details_Page as "dpid".
	    	   converView.setOnClickListener(new View.OnClickListener() {
	    		   @Override
	    			public void onClick(View v) {
	    		       Bundle bundle=new Bundle();
	    		      Map<String, String> map=fangcilist.get(position);
	    		      System.out.println("dpid==="+map.get("id"));
	    		       bundle.putString("dpid", map.get("id"));
	    		       Intent in=new Intent(Businessman_Page.this, details_Page.class);
	    		        in.putExtras(bundle);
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
