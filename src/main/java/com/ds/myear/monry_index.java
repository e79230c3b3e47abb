/*
 * Shows the user's bank card summary and routes to the add or edit screens. onCreate reads the
 * user id from the "test" preferences and starts perServer. perServer POSTs the id to the bank
 * query on a worker thread, keeps the bank name and the last four card characters, and sends
 * message 0 so the main thread fills car_name and car_id. carid doubles as the has-card flag: when
 * it is empty the user may add a card, when it is non-empty the user may edit one, and the refused
 * case shows a hint dialog.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class monry_index extends Activity implements OnClickListener {
	/**
	 * carid starts empty and stays so until a fetch returns a card, so taps made before the reply
	 * arrives treat the user as having no card.
	 */
	String carid="",name;
	ImageView money_break_car;
	TextView add_car_set,car_name,car_id;
	RelativeLayout money_gai;
	String responseMsg;
	String id;
	private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟 
	private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_add_index);
		 SharedPreferences sp=getSharedPreferences("test", MODE_PRIVATE);
	     // A missing id gives an empty string, which is sent as is.
	     id=sp.getString("id", "");
		inn();
	   new Thread(perServer).start();//请求银行卡信息
	}

	/*初始化布局中的View对象*/
	public void inn() {  
		money_break_car=(ImageView)findViewById(R.id.money_break_car);
		money_break_car.setOnClickListener(this);
		car_name=(TextView)findViewById(R.id.car_name);
		car_name.setOnClickListener(this);
		car_id=(TextView)findViewById(R.id.car_id);
		car_id.setOnClickListener(this);
		add_car_set=(TextView)findViewById(R.id.add_car_set);
		add_car_set.setOnClickListener(this);
		money_gai=(RelativeLayout)findViewById(R.id.money_gai);
		money_gai.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.money_break_car:
			// Back leads explicitly to Personal_qianbao and closes this screen.
			Intent in1=new Intent(this, Personal_qianbao.class);
			startActivity(in1);
			finish();
			break;
		case R.id.add_car_set:     /*添加银行卡*/
			// One card per user: adding is offered only while no card number is known.
			if(carid.equals("")){
		    Intent in=new Intent(this, monry_add_car.class);
	         startActivity(in);
			}else{
			new AlertDialog.Builder(this)  
            .setTitle("提示")  
            .setMessage("您已添加过银行卡了")  
            .setPositiveButton("确定", null)  
            .show();  
			}
			break;
		case R.id.money_gai:
			if(!carid.equals("")){
		    Intent in=new Intent(this, monry_gai_car.class);
	         startActivity(in);
			}else{
				new AlertDialog.Builder(this)  
	            .setTitle("提示")  
	            .setMessage("请添加银行卡")  
	            .setPositiveButton("确定", null)  
	            .show();  
			}
			break;
		}
	}
	/**
	 * Fetch errors are only printed, and the screen then keeps its layout defaults.
	 */
	Runnable perServer= new Runnable(){
	     public void run() {
	     	try{
	     		infoServer(id);
	     	}catch(Exception e){
	             e.printStackTrace();
	         }
	         
	     }
	 };
	
   //Handler 通信类，用于更新UI线程
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// Shows the tail behind a mask, e.g. "3456" appears as "****3456"; with no card
				// found, carid is empty and only "****" shows.
				case 0:
					car_name.setText(name);
					car_id.setText("****"+carid);
					break;
				
			}
		}
	};
	/*=====请求银行卡信息===*/
private boolean infoServer(String id){
boolean loginValidate = false;
String urlStr = "https://server.example/index.aspx?ds=user&cm=bank";
HttpPost request = new HttpPost(urlStr);
List<NameValuePair> params = new ArrayList<NameValuePair>();
params.add(new BasicNameValuePair("id",id));
System.out.println("id====="+id);
try{
	request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	HttpClient client=getHttpClient();
	HttpResponse response = client.execute(request);
	if(response.getStatusLine().getStatusCode()==200){
		loginValidate = true;
		responseMsg = EntityUtils.toString(response.getEntity()); 
		//解析Json数据
	    JSONObject jsonObj=new JSONObject(responseMsg);
	    System.out.println("id="+jsonObj.optString("id"));
	    if(!responseMsg.equals("")){
	      if(!jsonObj.getString("id").equals("")){
	    	  // Here name holds the bank's name, not the account holder's name as on the edit
	    	  // screen.
	    	  name=jsonObj.getString("bank_name");
	    	  carid=jsonObj.getString("bank_num");
	    	  System.out.println("carid长度="+carid.length());
	    	if(!carid.equals("")){
	    	// Keeps the last four characters; a value shorter than four throws, and message 0 is
	    	// then not sent.
	    	carid= carid.substring(carid.length()-4, carid.length());
	    	   System.out.println("截取后==="+carid);
	    	}
	    	}
	    }
	   // Sent for every 200 reply that parses, even when the id is empty and no card was found.
	   messageHandler.sendEmptyMessage(0);
	}
}catch(Exception e){
	 e.printStackTrace();
}
return loginValidate;
}

/*
 * 创建HttpClient对象
 */
public HttpClient getHttpClient(){  
    HttpParams httpParams = new BasicHttpParams();  
    //设置连接超时和 Socket 超时  
    HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
    // Builds a new client per call, with a 5 s connect timeout and a 10 s read timeout.
    HttpClient httpClient = new DefaultHttpClient(httpParams);  
    return httpClient;  
} 

}
