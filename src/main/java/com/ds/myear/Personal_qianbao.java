/*
 * Wallet screen that shows the user's balance and routes to top-up, detail and transfer screens.
 * onCreate reads the saved id and starts infoServer on a background thread, which posts the id and
 * reads "manry" from the JSON reply. messageHandler code 0 then shows that balance. Tapping the
 * transfer row runs Server instead, which checks the bank endpoint: a non-empty bank_num opens the
 * transfer screen, and an empty one posts code 1 to offer adding a card. Both requests build a
 * fresh HttpClient through getHttpClient with the same timeouts.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.myecar.R;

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

public class Personal_qianbao extends Activity implements OnClickListener {
	RelativeLayout money_index;
	RelativeLayout monry_chong;
	RelativeLayout mingxi;
	RelativeLayout zhuanmingxi;
	RelativeLayout relazhuan;
	/**
	 * manry holds the balance string from infoServer; responseMsg is overwritten by whichever of
	 * the two requests finishes last.
	 */
	String id, responseMsg,name,manry;
	TextView money;
	private static final int REQUEST_TIMEOUT = 5*1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000; // 设置等待数据超时10秒钟
	ImageView xinxi_break;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_xinxi);
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		id = sharedPreferences.getString("id", "");
		inn();
		// The balance request starts right after the views are bound; no network check is made
		// first.
		new Thread(perServer).start();
	}

	public void inn() {
		money = (TextView) findViewById(R.id.money);
		money.setOnClickListener(this);
		
		relazhuan = (RelativeLayout) findViewById(R.id.relazhuan);
		relazhuan.setOnClickListener(this);
		
		money_index = (RelativeLayout) findViewById(R.id.money_index);
		money_index.setOnClickListener(this);
		
		monry_chong = (RelativeLayout) findViewById(R.id.monry_chong);
		monry_chong.setOnClickListener(this);
		
		xinxi_break = (ImageView) findViewById(R.id.xinxi_break);
		xinxi_break.setOnClickListener(this);
		
		mingxi = (RelativeLayout) findViewById(R.id.mingxi);
		mingxi.setOnClickListener(this);
		
		zhuanmingxi = (RelativeLayout) findViewById(R.id.zhuanmingxi);
		zhuanmingxi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent in;
		 int btnId = v.getId();
		 // Most rows open their screen and then finish this one, so back from that screen does not
		 // return here; xinxi_break only finishes, and relazhuan waits for the bank check instead
		 // of navigating.
		 switch (btnId) {
		case R.id.money_index://点击进入我的钱包
			 in  = new Intent(Personal_qianbao.this, monry_index.class);
			 startActivity(in);
			 finish();
			break;
		case R.id.monry_chong://点击进入充值页面
			 in  = new Intent(Personal_qianbao.this, monry_chong.class);
			 startActivity(in);
			 finish();
			break;
		case R.id.xinxi_break://返回
			finish();
			break;
		case R.id.mingxi:
			 in  = new Intent(Personal_qianbao.this, detailed_Page.class);
			 startActivity(in);
			 finish();
			break;
		case R.id.zhuanmingxi:
			 in  = new Intent(Personal_qianbao.this, zhuandetailed_Page.class);
			 startActivity(in);
		      finish();
			break;
		case R.id.relazhuan://转账
			new Thread(Server).start();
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
    /**
     * Wraps the bank check so it runs off the main thread; the field and the method share the name
     * Server, which Java allows because fields and methods are looked up separately.
     */
    Runnable Server = new Runnable() {
        @Override
        public void run() {
            try {
                Server(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Runs on the main thread: code 0 shows the balance, and code 1 shows the add-card prompt.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
            	// An empty balance shows as "0": a reply of "" displays "0", and "35.5" displays
            	// "35.5".
            	if (!manry.equals("")){
            		money.setText(manry);
            	} else {
            		money.setText("0");
            	}
				break;
            case 1:
        		// Reached only when the bank reply has an empty bank_num; confirming marks the
        		// result RESULT_OK, opens the add-card screen and closes the wallet.
        		new AlertDialog.Builder(Personal_qianbao.this).setTitle("提示").setMessage(
        				"您还未添加银行卡，是否前往添加?")
        				// 相当于点击确认按钮
        				.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						Personal_qianbao.this.setResult(RESULT_OK);
        						Intent in = new Intent(Personal_qianbao.this, monry_add_car.class);
        						startActivity(in);
        						finish();
        					}
        					// 相当于点击取消按钮
        				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        					}
        				}).show();
            	break;
            default:
            	break;
            }
        }
    };
    
    /**
     * Only "manry" is read from the reply. On a non-200 status or any exception, no message is
     * sent, and the balance view keeps its layout text.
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
                manry = jsonObj.getString("manry");
                messageHandler.sendEmptyMessage(0);
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginValidate;
    }

    /**
     * 创建HttpClient对象
     */
    public HttpClient getHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        // 设置请求超时5秒钟
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        // 设置等待数据超时10秒钟
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }
    
   /**
    * Asks the bank endpoint whether the user has a card. A non-empty bank_num opens the transfer
    * screen and finishes this one, directly from the worker thread. An empty bank_num posts
    * message 1. A missing bank_num makes getString throw, and the catch leaves the screen
    * unchanged.
    */
   private boolean Server(String id) {
        boolean loginValidate = false;
        String urlStr = "https://api.appserver.example/index.aspx?ds=user&cm=bank";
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
                JSONObject jsonObj = new JSONObject(responseMsg);
                // optString returns "" when the key is absent, so this logging line cannot throw.
                System.out.println("id="+jsonObj.optString("id"));
                if (!responseMsg.equals("")){
                	String bank_num = jsonObj.getString("bank_num");//银行卡号
                	System.out.println("idss长度==="+bank_num.length());
                	if (!bank_num.equals("")){
                		System.out.println("进入有银行卡");
                		Intent in;
                		in = new Intent(Personal_qianbao.this, monry_zhuan.class);
   					    startActivity(in);
   					    finish();   	
                	} else {
        					messageHandler.sendEmptyMessage(1);
                	}
                } 
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginValidate;
    }
	 @Override
	    public boolean onKeyUp(int KeyCode, KeyEvent event) {//返回按钮
	      	 // Only the first back-key event is acted on, since repeats from holding the key are
	      	 // ignored; returning false leaves the event unconsumed.
	      	 if(KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	      		   finish();
	      		   System.out.println("按键返回");
	      	    }
	      	    return false;
	   }
}
