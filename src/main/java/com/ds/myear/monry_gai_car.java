/*
 * Lets the user view and edit their saved bank card. onCreate reads the user id from the "test"
 * preferences, wires the views through inn, and starts perServer. perServer POSTs the id to the
 * bank query on a worker thread, stores the parsed reply in name, carid and carname, and sends
 * message 3 so the main thread copies them into the form. Submitting validates the form, copies it
 * into gainame, gaicarid and gaicartype, and starts Server to POST them to the update URL.
 * messageHandler turns each worker's outcome into UI work: message 0 opens monry_index and closes
 * this screen, and message 1 shows a failure dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class monry_gai_car extends Activity implements OnClickListener {
	EditText gai_money_name,gai_money_card,gai_money_yh;
	TextView gai_moneyzhuan;
	ImageView gai_car_break;
	Button gai_money_car_add;
	/**
	 * Form values captured in onClick on the main thread just before the Server thread starts,
	 * which then reads them from here; gaicartype comes from the gai_money_yh box and is sent as
	 * bank_name.
	 */
	String gainame,gaicartype,gaicarid;
	String responseMsg;
	/**
	 * Written by infoServer on the worker thread and read by message 3 on the main thread; once
	 * trimmed, carid holds only the last four characters of the stored card number.
	 */
	String name,carid,carname,id;
	private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟 
	private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_gai_card);
		SharedPreferences sp=getSharedPreferences("test", MODE_PRIVATE);
        // An absent id yields an empty string, which is still sent to the server as is.
        id=sp.getString("id", "");
		inn();
		// Network I/O runs off the main thread, and results come back only through messageHandler.
		new Thread(perServer).start();//请求银行卡信息
	}

	/*初始化布局中的View对象*/
	public void inn() {  
		gai_money_name=(EditText)findViewById(R.id.gai_money_name);
		gai_money_name.setOnClickListener(this);
		gai_money_card=(EditText)findViewById(R.id.gai_money_card);
		gai_money_card.setOnClickListener(this);
		gai_money_yh=(EditText)findViewById(R.id.gai_money_yh);
		gai_money_yh.setOnClickListener(this);
		gai_car_break=(ImageView)findViewById(R.id.gai_car_break);
		gai_car_break.setOnClickListener(this);
		gai_money_car_add=(Button)findViewById(R.id.gai_money_car_add);
		gai_money_car_add.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.gai_car_break:
			finish();
			break;
		case R.id.gai_money_car_add: 
			gainame=gai_money_name.getText().toString();
			gaicarid=gai_money_card.getText().toString();
			gaicartype=gai_money_yh.getText().toString();
			// All three boxes must be filled before the length check runs.
			if(gainame.equals("")||gaicarid.equals("")||gaicartype.equals("")){
				new AlertDialog.Builder(this)  
	            .setTitle("失败")  
	            .setMessage("请填写相关信息")  
	            .setPositiveButton("确定", null)  
	            .show(); 
			}else if(gaicarid.length()<16){
				// Length counts characters, so 15 characters are refused while 16 or more pass
				// with no further check; the four-character tail loaded by message 3 also fails
				// here, so the full number must be retyped before submitting.
				new AlertDialog.Builder(this)  
	            .setTitle("失败")  
	            .setMessage("请填写正确的银行卡号")  
	            .setPositiveButton("确定", null)  
	            .show(); 
			}else{
			  System.out.println("银行="+gaicartype);
			  // The card values are now in fields, where the Server runnable reads them.
			  new Thread(Server).start();//发送数据
			}
			break;
		}
	}
	/**
	 * Exceptions from the fetch are only printed, and the boolean it returns is dropped.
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
	Runnable Server= new Runnable(){
	     public void run() {
	     	try{
	     		Server(id,gainame,gaicarid,gaicartype);
	     	}catch(Exception e){
	             e.printStackTrace();
	         }  
	     }
	 };
	
   //Handler 通信类，用于更新UI线程
	private Handler messageHandler = new Handler(){
		// Runs on the main thread, because the Handler was built with the default constructor
		// while the activity was being created on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 3:
					// The card box receives only the four-character tail, not the full number.
					gai_money_name.setText(name);
					gai_money_card.setText(carid);
					gai_money_yh.setText(carname);
					break;
				case 0:
					// monry_index starts fresh and runs its own fetch, so it shows the updated
					// card.
					Intent in=new Intent(monry_gai_car.this, monry_index.class);
					startActivity(in);
					finish();
					break;
				case 1:
					new AlertDialog.Builder(monry_gai_car.this)  
		            .setTitle("失败")  
		            .setMessage("请稍后再试")  
		            .setPositiveButton("确定", null)  
		            .show();  
					break;
				
			}
		}
	};
	
/*=====请求银行卡信息===*/
private boolean infoServer(String id){
// True whenever the server answers 200, whatever the body holds; the caller ignores it.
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
	      // getString throws when a key is missing; an empty id skips the fill, so no message is
	      // sent.
	      if(!jsonObj.getString("id").equals("")){
	    	  name=jsonObj.getString("bank_user_name");
	    	  carid=jsonObj.getString("bank_num");
	    	  carname=jsonObj.getString("bank_name");
	    	  System.out.println("carid长度="+carid.length());
	    	if(!carid.equals("")){
	    	// Keeps the last four characters, e.g. "1234567890123456" becomes "3456"; a value
	    	// shorter than four throws, the catch swallows it, and message 3 is never sent.
	    	carid= carid.substring(carid.length()-4, carid.length());
	    	   System.out.println("截取后==="+carid);
	    	}
		  messageHandler.sendEmptyMessage(3);
	      }
	    }
	}
}catch(Exception e){
	 e.printStackTrace();
}
return loginValidate;
}
//创建HttpClient对象  
 public HttpClient getHttpClient(){  
     //创建HttpParams以用来设置HTTP参数（这一部分不是必需的）  
     HttpParams httpParams = new BasicHttpParams();  
     //设置连接超时和 Socket 超时  
     HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
     HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
     //创建一个 HttpClient 实例  
     HttpClient httpClient = new DefaultHttpClient(httpParams);  
     // Each call builds a new client with a 5 s connect timeout and a 10 s read timeout, so
     // requests share no connection state.
     return httpClient;  
 } 
  
  /*=======提交*/
	private boolean Server(String id,String name,String carid,String type){
		// Returns true for any 200 reply; the Server runnable discards it.
		boolean loginValidate = false;
		String urlStr = "https://server.example/index.aspx?ds=user&cm=bankupdate";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id",id));
		// Sends the fields set in onClick, which hold the same values that are passed in as
		// parameters.
		params.add(new BasicNameValuePair("bank_user_name",gainame));
		 
		 params.add(new BasicNameValuePair("bank_num",gaicarid)); //银行卡号
		 params.add(new BasicNameValuePair("bank_name",gaicartype)); //银行类型
		 
		System.out.println("id====="+id);
		try{
			// UTF-8 form encoding keeps Chinese names and bank names intact.
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpClient client=getHttpClient();  /*创建HttpClient对象*/
				HttpResponse response = client.execute(request);
			//判断是否请求成功
			if(response.getStatusLine().getStatusCode()==200){
				// Only a 200 reply is examined; any other status sends no message, so the user
				// sees no result.
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity()); 
				System.out.println("==="+responseMsg);
				// Success is a body exactly equal to "1"; any other text, including surrounding
				// whitespace, counts as failure.
				if(responseMsg.equals("1")){
					messageHandler.sendEmptyMessage(0);
					//Toast 须在UI线程中显示
					runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(monry_gai_car.this, "修改成功", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					messageHandler.sendEmptyMessage(1);
				}
			}
		}catch(Exception e){
			 e.printStackTrace();
			 // Timeouts, encoding errors and other exceptions all end here and show the failure
			 // dialog.
			 messageHandler.sendEmptyMessage(1);
		}
		return loginValidate;
		}
}
