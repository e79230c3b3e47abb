/*
 * Shows a paged, pull-to-refresh list of drivers loaded from a remote endpoint, with a four-tab
 * filter bar above it. Each fetch runs `driveServer()` on a new thread for the current `page` and
 * parses the "ds" array into row maps. It then posts them to the main-thread handler `ht`, which
 * appends them to `list`, the same list the adapter reads. `loads` is a generation counter shared
 * by both threads: refresh bumps it, and the handler drops any result tagged with an older value.
 * Tapping a row opens `Drive_Del` with that row's id.
 */
package com.ds.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.view.Drive_ViewLeft;
import com.example.view.Drive_ViewMiddle;
import com.example.view.Drive_ViewRight;
import com.example.view.Drive_ViewTow;
import com.example.view.ExpandTabView;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Drive_Page
 * @Description: 代驾频道
 *
 */
public class Drive_Page extends Activity implements XListView.IXListViewListener{
	private XListView mListView;
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	private ExpandTabView expandTabView;
	private Drive_ViewLeft viewLeft;
	private Drive_ViewMiddle viewMiddle;
	private Drive_ViewRight viewRight;
	private Drive_ViewTow viewtow;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	ImageView daijia_break;
	/**
	 * Connection timeout in milliseconds (5000); `SO_TIMEOUT` below is the socket read timeout
	 * (10000 ms), and both are applied in `getHttpClient()`.
	 */
	private static final int REQUEST_TIMEOUT = 5*1000;//设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000;  //设置等待数据超时时间10秒钟

	
	private driveListAdapter myadapter;
	/**
	 * Page number sent with the next request; `onRefresh()` resets it to 1, `onLoadMore()`
	 * increments it, and the handler overwrites it with the page the server echoes back.
	 */
	int page=1;
	int loads=0;//刷新次数：刷新前发出的请求，其结果不再显示
	private String responseMsg = "";
	isNet is = new isNet();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_page);			
		mListView = (XListView) findViewById(R.id.drivelist);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);	
		// The adapter holds `list` itself rather than a copy, so the handler's `addAll` plus
		// `notifyDataSetChanged()` is what makes new rows show.
		myadapter = new driveListAdapter(this, list);
		daijia_break = (ImageView) findViewById(R.id.daijia_break);
        daijia_break.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        initView();
		initVaule();
		initListener();
		mListView.setAdapter(myadapter);
		// The first page is fetched only when a network is reported available; otherwise nothing
		// is requested and the list stays empty until a pull-to-refresh.
		if(is.isNetwordAvaliable(getApplicationContext())){
			new Thread(driveServer).start();

		}else{
			 Toast. makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		}
		
	}
	//获取代驾列表
    private boolean driveServer() {
		boolean loginValidate = false;
		// Snapshot of the refresh generation at request start; it travels with the result so the
		// handler can tell whether a refresh happened meanwhile.
		int load = loads;
		String urlStr = "http://api.drive-service.example/index.aspx?ds=daijia&cm=index";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", page+""));
		try {
			// Sends the page as a UTF-8 form field named "page".
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			 HttpClient client = getHttpClient();  
			 HttpResponse response = client.execute(request);
			//如果状态码为200 ,就是正常返回
			if (response.getStatusLine().getStatusCode() == 200) {
				// True means only that the server answered with HTTP 200; a JSON parse failure
				// after this still returns true, so the runnable shows no toast for it.
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);	
				 try {  
					 JSONObject jsonObj1 = new JSONObject(responseMsg);
					 int echo = jsonObj1.getInt("page");//页码交主线程更新
	                    JSONObject jsonObj = new JSONObject(responseMsg);  
	                    JSONArray jsonObjs = jsonObj.getJSONArray("ds") ;  
	                    List<Map<String, String>> rows = new ArrayList<Map<String,String>>();
	                    

	                      
	                    for(int i = 0 ; i < jsonObjs.length() ; i++){  
	                        
	                        jsonObj = (JSONObject)jsonObjs.opt(i);  
	                        String id = jsonObj.optString("id");
	                        // `optString` yields "" for a missing key, so entries without an id
	                        // are skipped and never reach the list.
	                        if (!id.equals("")) {
								String img = jsonObj.optString("img");
								String name = jsonObj.optString("name");
								String jialing = jsonObj.optString("jialing");
								String jibie = jsonObj.optString("jibie");
								String fen = jsonObj.optString("fen");
								String sex = jsonObj.optString("xingbie");
								String lc = jsonObj.optString("licheng");
								// Each row gets its own new HashMap; `map` is a field only as a
								// holder, so rows already added are never changed.
								map = new HashMap<String, String>();
								map.put("id", id);
								map.put("name", name);
								map.put("img", img);
								map.put("fen", fen);
								map.put("jialing", jialing);
								map.put("jibie", jibie);
								map.put("sex", sex);
								map.put("lc", lc);
								rows.add(map);
							}
				
	                    }  
					// Hands the rows to the main thread as what=0, arg1 = server page, arg2 =
					// generation snapshot, obj = rows, because views and `list` may only be
					// touched there.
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
	 Map<String, String> map = null;
	 List<Map<String, String>> list = new ArrayList<Map<String,String>>(); 
	    private Handler ht = new Handler(){
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		switch(msg.what){
	    		case 0:
	    			System.out.println("进入case0");
	    			// Stale results are dropped: if a request starts with loads=1 and the user
	    			// refreshes (loads becomes 2) before it returns, arg2=1 fails this test and
	    			// its rows are ignored.
	    			if (msg.arg2 == loads) {
	    				page = msg.arg1;
	    				list.addAll((List<Map<String, String>>) msg.obj);
	    				myadapter.notifyDataSetChanged();
	    			}

	    			break;
	    		}
	    	}
	    };
	/**
	 * Builds a fresh client per request with the two timeouts, so a stalled call ends with an
	 * exception after at most 5 s to connect or 10 s between reads.
	 */
	public HttpClient getHttpClient() {  
	      BasicHttpParams httpParams = new BasicHttpParams();  
	      HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
	      HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
	      HttpClient client = new DefaultHttpClient(httpParams);  
	     return client;  
	     }
	 Runnable driveServer = new Runnable(){
		@Override
		public void run() {
			try{
				// A false result covers both a thrown exception and a non-200 status, and both
				// show the same no-network toast, posted to the UI thread because the toast is
				// shown from the worker.
				if (!driveServer()) {
					runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
  };
	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new Drive_ViewLeft(this);
		viewMiddle = new Drive_ViewMiddle(this);
		viewRight = new Drive_ViewRight(this);
		viewtow = new Drive_ViewTow(this);
	}

	private void initVaule() {
		// Insertion order fixes the tab index of each panel (middle 0, tow 1, left 2, right 3);
		// the `setTitle` calls below and `getPositon()` depend on this same order.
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
		viewLeft.setOnSelectListener(new Drive_ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// Each panel's selection only closes the open panel and retitles its tab; the
				// distance value is not used, and the driver list is not reloaded.
				onRefresh(viewLeft, showText);
			}
		});        
		viewMiddle.setOnSelectListener(new Drive_ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
			}
		});
		viewtow.setOnSelectListener(new Drive_ViewTow.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewtow, showText);
			}
		});
		viewRight.setOnSelectListener(new Drive_ViewRight.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}
		});              
	}

	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		// Skips unknown views (position -1) and avoids resetting a title that already matches the
		// chosen text.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Matches by reference, not `equals`, against `mViewArray`, and returns -1 when the view is
	 * not one of the four panels.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first goes to the tab bar; the activity finishes only when `onPressBack()` returns
		// false.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}
    

    @Override
    public void onRefresh() {   	
    	System.out.println("点击刷新");
    	// Clears the rows at once and bumps the generation before starting the new fetch, so late
    	// replies from before the refresh cannot mix into the fresh page 1.
    	list.clear();
    	myadapter.notifyDataSetChanged();
    	loads++;
    	page = 1;
    	new Thread(driveServer).start();
		// Stops the list's header and footer indicators right after the worker starts, not when
		// its data arrives.
		onLoad();   	    	
    }

    @Override
    public void onLoadMore() {  	
    	System.out.println("加载更多");
    	// Requests the next page; `page` is later replaced by the server's echoed page when the
    	// result is accepted.
    	page++;
        new Thread(driveServer).start();
    	onLoad();
    }  
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
	/**
	 * Binds each row map of the shared list to a recycled row view cached through `ViewHolder`.
	 */
	class driveListAdapter extends BaseAdapter{
		private Context context;
		List<Map<String, String>> fangcilist;
		public driveListAdapter(Context context, List<Map<String, String>> list) {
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
		public View getView(int position, View converView, ViewGroup parent) {
			 
			LayoutInflater minflater = LayoutInflater.from(context);
			ViewHolder viewHolder;
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (converView == null) {
				viewHolder = new ViewHolder();		
				converView = minflater.inflate(R.layout.drive, null);	
				viewHolder.img = (ImageView) converView.findViewById(R.id.dirve_view);
				viewHolder.djname = (TextView) converView.findViewById(R.id.djname);
				viewHolder.ling = (TextView) converView.findViewById(R.id.driveling);
				viewHolder.fen= (RatingBar) converView.findViewById(R.id.drive_ratingbar);
				viewHolder.zheng= (TextView) converView.findViewById(R.id.drivezheng);
				viewHolder.sex = (TextView) converView.findViewById(R.id.drivesex);
				viewHolder.lc = (TextView) converView.findViewById(R.id.drivelc);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (driveListAdapter.ViewHolder) converView.getTag();
			}
			System.out.println("fangcilist==="+fangcilist.size());
			Map<String, String> map = fangcilist.get(position);
			viewHolder.djname.setText(map.get("name"));
			
			
			// A missing or empty score shows a rating of 2.0; any other value is parsed as a float
			// for the rating bar.
			if (map.get("fen").equals("")) {
				viewHolder.fen.setRating(2.0f);
			} else {
				viewHolder.fen.setRating(Float.parseFloat(map.get("fen")));
			}
			// Years, licence level and distance are shown with Chinese unit suffixes appended to
			// the raw server strings.
			viewHolder.ling.setText(map.get("jialing")+"年");
			viewHolder.zheng.setText(map.get("jibie")+"证");
			viewHolder.sex.setText(map.get("sex"));
			viewHolder.lc.setText(map.get("lc")+"米");
			// The id is copied to a final local so each row's click listener keeps its own row's
			// id even after the view is recycled and rebound.
			final String id = map.get("id");
			converView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("id++"+id);
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Intent in = new Intent(Drive_Page.this,Drive_Del.class);
					in.putExtras(bundle);
					startActivity(in);
				}
			});
			return converView;
		} 
		 final class ViewHolder{
			 ImageView img;
			 RatingBar fen;
			 TextView djname,ling,zheng,sex,lc;
		 }
		   
	}
}
