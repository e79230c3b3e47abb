/*
 * Shows the signed-in user's profile screen and routes each tapped row to another screen. onCreate
 * reads the saved id and phone from the "test" preferences and binds the views. If a network is
 * available, it runs infoServer on a background thread. infoServer posts the id, parses the JSON
 * reply into the String fields, and reports back through messageHandler with small integer codes;
 * the handler fills in the name, points, sex icon and avatar on the main thread. Pull-to-refresh
 * blanks the server fields and runs the same request again, and the logout row wipes the
 * preferences and returns to login.
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.LTAsyncImageLoader;
import com.dingshen.imgscroll.LTAsyncImageLoader.ImageCallback;
import com.dingshen.imgscroll.isNet;
import com.ds.comment.comment_Page;
import com.ds.drive.Drive_add_index;
import com.ds.insurance.insurance_add_index;
import com.ds.myecar.R;
import com.ds.rescue.rescue_add_index;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Personal_Page extends Activity implements OnClickListener,OnRefreshListener {
	 private static final int REFRESH_COMPLETE = 0X110;  
	Button youhui;
	Button money;
	Button back;
	String responseMsg;
	TextView per_name;
	TextView per_jf;
	/**
	 * Read from preferences in onCreate: id is the only parameter sent to the server, and tel is
	 * what message 3 shows in place of a nickname.
	 */
	String id;
	String tel;
	String name;
	/**
	 * phone, img, name, jf and sex are written by infoServer on the worker thread and read by the
	 * handler only after message 0 is posted; onRefresh resets them to empty strings before each
	 * new request.
	 */
	String phone;
	String img;
	String jf;
	String sex;
	ImageView perimg;
	ImageView img_sex;
	TextView per_dingdan;
	TextView collection,recommend;
	TextView per_xiaoxi,per_drive,per_insurance,per_rescue;
	TextView per_set;
	TextView per_comm;
	RelativeLayout per;//个人信息
	private static final int REQUEST_TIMEOUT = 5*1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000; // 设置等待数据超时10秒钟
	  private SwipeRefreshLayout mSwipeLayout;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_page);

		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		id = sharedPreferences.getString("id", "");
		tel = sharedPreferences.getString("phone", "");
		// inn must run before the network check, because the no-network branch posts message 3 and
		// its handler writes to per_name, which inn assigns.
		inn();
		if (netChecker.isNetwordAvaliable(getApplicationContext())){
			 new Thread(perServer).start();
		} else {
			// Without a network the fetch is never started, and the stored phone number fills the
			// name slot; a later pull-to-refresh still starts the thread, because onRefresh does
			// no network check.
			messageHandler.sendEmptyMessage(3);
			Toast toast = Toast.makeText(getApplicationContext(), "没有可用网络",
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	isNet netChecker = new isNet();
	/**
	 * Binds each view and registers this activity as its click listener; per_name, per_jf, perimg
	 * and img_sex have no case in onClick, so taps on them fall to default and do nothing.
	 */
	public void inn(){
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_pers_ly);  
        mSwipeLayout.setOnRefreshListener(this);  
        // The spinner cycles through these four colours while the refresh indicator is showing.
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,  
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,  
                android.R.color.holo_red_light);  
		per = (RelativeLayout) findViewById(R.id.per_xinxi);
		per.setOnClickListener(this);
		
		youhui = (Button) findViewById(R.id.personal_one);
		youhui.setOnClickListener(this);
		
		money = (Button) findViewById(R.id.personal_two);
		money.setOnClickListener(this);
		
		back = (Button) findViewById(R.id.per_clear);
		back.setOnClickListener(this);
		
		per_name = (TextView) findViewById(R.id.per_name);
		per_name.setOnClickListener(this);
		
		per_jf = (TextView) findViewById(R.id.per_jf);
		per_jf.setOnClickListener(this);
		
		perimg = (ImageView) findViewById(R.id.perimg);
		perimg.setOnClickListener(this);
		
		img_sex = (ImageView) findViewById(R.id.img_sex);
		img_sex.setOnClickListener(this);
		
		collection = (TextView) findViewById(R.id.collection);
		collection.setOnClickListener(this);
		
		recommend = (TextView) findViewById(R.id.recommend);
		recommend.setOnClickListener(this);
		
		per_set = (TextView) findViewById(R.id.per_set);
		per_set.setOnClickListener(this);
		
		per_drive = (TextView) findViewById(R.id.per_drive);
		per_drive.setOnClickListener(this);
		
		per_insurance = (TextView) findViewById(R.id.per_insurance);
		per_insurance.setOnClickListener(this);
		
		per_rescue = (TextView) findViewById(R.id.per_rescue);
		per_rescue.setOnClickListener(this);
		
		per_xiaoxi = (TextView) findViewById(R.id.per_xiaoxi);
		per_xiaoxi.setOnClickListener(this);
		
		per_dingdan = (TextView) findViewById(R.id.per_dingdan);
		per_dingdan.setOnClickListener(this);
		
		per_comm = (TextView) findViewById(R.id.per_comm);
		per_comm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent in;
		 int btnId = v.getId();
		 // Each view id opens exactly one target screen; only the logout case also finishes this
		 // activity.
		 switch (btnId) {
		case R.id.per_xinxi://个人信息
			 in  = new Intent(Personal_Page.this, Personal_xinxi.class);
			 startActivity(in);
			break;
		case R.id.collection://我的收藏
			 in  = new Intent(Personal_Page.this, Collection_Page.class);
			 startActivity(in);
			break;
		case R.id.per_comm://点击我的评价
			in  = new Intent(Personal_Page.this, comment_Page.class);
			startActivity(in);
			break;
		case R.id.per_set://设置
			in  = new Intent(Personal_Page.this, Personal_set.class);
			startActivity(in);
			break;
		case R.id.recommend://鼓励推荐
			 in  = new Intent(Personal_Page.this, Recommend_Page.class);
			 startActivity(in);
			break;
		case R.id.personal_two://钱包
			 in  = new Intent(Personal_Page.this, Personal_qianbao.class);
			 startActivity(in);
			break;
		case R.id.personal_one://优惠
			 in  = new Intent(Personal_Page.this, Break_Page.class);
			 startActivity(in);
			break;
		case R.id.per_dingdan://点击进入订单
			   System.out.println("点击进入订单");
			   in = new Intent(Personal_Page.this, Order_page.class);
				startActivity(in);
			break;
		case R.id.per_xiaoxi:
			in  = new Intent(Personal_Page.this, rescue_add_xiaoxi.class);
			startActivity(in);
			break;
		case R.id.per_drive:
			in  = new Intent(Personal_Page.this, Drive_add_index.class);
			startActivity(in);
			break;
		case R.id.per_insurance:
			in  = new Intent(Personal_Page.this, insurance_add_index.class);
			startActivity(in);
			break;
		case R.id.per_rescue:
			in  = new Intent(Personal_Page.this, rescue_add_index.class);
			startActivity(in);     
			break;
		case R.id.per_clear://退出
			// Clearing the whole "test" file removes id and phone together, so any screen that
			// reads them afterwards gets the "" default until the next login stores them again.
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"test", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences .edit();
			editor.clear();
			editor.commit();
			 in  = new Intent(Personal_Page.this, login_Page.class);
			 startActivity(in);
			 // finish keeps the back key on the login screen from returning to a profile whose
			 // preferences are now empty.
			 finish();
			break;
		default:
			break;
		}
	}
	
	 /**
     * 信息发送线程
     */
    Runnable perServer = new Runnable() {
        @Override
        public void run() {
            try {
                infoServer(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
    /**
     * Created on the main thread, so handleMessage touches views safely: 0 fills the profile, 1
     * loads the avatar, 3 shows the stored phone as the name, and 4 shows the no-network toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
            	System.out.println("进入case0");
               per_name.setText(name);//昵称
               // Empty points show as "0": a server value of "" displays "0", and "120" displays
               // "120".
               if (!jf.equals("")){
            	   per_jf.setText(jf);
               } else {
            	   per_jf.setText("0");
               }
               // Only the exact string "1" selects xing_nan; any other value, including "",
               // selects xing_nv.
               if (sex.equals("1")){
            	   img_sex.setImageDrawable(getResources().getDrawable(R.drawable.xing_nan));
               } else {
            	   img_sex.setImageDrawable(getResources().getDrawable(R.drawable.xing_nv));
               }
               if (!img.equals("")){
    				// Avatar loading is posted as a separate message 1, and only when the reply
    				// carried a non-empty img.
    				messageHandler.sendEmptyMessage(1);
    			}
               break;
			case 1://头像
				if (!img.equals("")){
					// The address is the image id followed by a fixed size suffix; for example,
					// img "abc" ends the URL with "id=abc:500:500".
					String url2 = "http://img.appserver.example/img/read.aspx?id="
							+ img+":500:500";
					asyncImageLoader.loadDrawable(url2,
							new ImageCallback() {
								@Override
								public void imageLoaded(
										Bitmap imageDrawable,
										String imageUrl) {
									// The loader can call back with a null bitmap, and in that
									// case the current avatar image is left in place.
									if (imageDrawable != null) {
										perimg.setImageBitmap(imageDrawable);
										
									}
								}

								// This overload is required by ImageCallback, but it does nothing
								// on this screen.
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
								}
							});
				}
				break;
			case 3:
				  // Used as the fallback for no network, a non-200 status and any exception in
				  // infoServer.
				  per_name.setText(tel);//昵称
			     break;
			case 4://加载失败
				Toast.makeText(getApplicationContext(), "没有可用网络",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
            }
        }
    };
    
    /**
     * Posts the id as a UTF-8 form body; a 200 reply is parsed and message 0 is sent. A non-200
     * status sends 4 then 3, and an exception sends 3 then 4, so both paths end with the phone
     * shown as the name and a toast. getString throws on a missing key, so fields parsed before
     * that key keep their new values while message 0 is never sent. The result becomes true as
     * soon as a 200 is seen, even if parsing then fails.
     */
    private boolean infoServer(String id) {
        boolean loginValidate = false;
        String urlStr = "https://api.appserver.example/index.aspx?ds=user&cm=info";
        HttpPost request = new HttpPost(urlStr);
        // 如果传递参数个数比较多的话可以对传递的参数进行封装
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        System.out.println("id====="+id);
        try {
            // 添加请求参数到请求对象
        	request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
            HttpClient client = getHttpClient();
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                loginValidate = true;
                responseMsg = EntityUtils.toString(response.getEntity());
                System.out.println(responseMsg);
                JSONObject jsonObj = new JSONObject(responseMsg);
                // The value is discarded, but getString still throws if "id" is absent, before any
                // field is written.
                jsonObj.getString("id");
                phone = jsonObj.getString("phone");//联系方式
                img = jsonObj.getString("img");//头像
                name = jsonObj.getString("name");//昵称
                 jf = jsonObj.getString("jf");//积分
                 sex = jsonObj.getString("sex");
                messageHandler.sendEmptyMessage(0);
            } else {
        		messageHandler.sendEmptyMessage(4);
        		messageHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            messageHandler.sendEmptyMessage(3);
            messageHandler.sendEmptyMessage(4);
            e.printStackTrace();
        }
        return loginValidate;
    }

    /**
     * 创建HttpClient对象
     */
    public HttpClient getHttpClient() {
        // A new client is built on every call, so no connections are shared between requests.
        HttpParams httpParams = new BasicHttpParams();
        // 设置请求超时5秒钟
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        // 设置等待数据超时10秒钟
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }

	@Override
	public void onRefresh() {  
        System.out.println("刷新");  
        phone="";
        img="";
        name="";
         jf="";
         sex="";
        new Thread(perServer).start();
        mSwipeLayout.setRefreshing(false);  
	}
}
