/*
 * Lets the user withdraw part of their balance. onCreate starts perServer, which fetches the user
 * info and stores the "manry" balance. Message 0 then shows the balance with trailing zeros
 * trimmed, or shows 0 and blocks typing if the balance is empty. On submit, the typed amount must
 * be non-empty, non-zero, at least 10 and no more than the balance; the button is then disabled
 * and Server POSTs the amount to the withdrawal URL. A "1" reply sends message 2, which toasts and
 * returns to Personal_qianbao; any other outcome sends message 3, which re-enables the button and
 * shows an error.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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

public class monry_zhuan extends Activity implements OnClickListener {
	EditText add_money_zhuan;
	TextView moneyzhuan;
	/**
	 * manry holds the balance string from the server; it stays empty until the fetch succeeds, so
	 * every submit fails validation until then.
	 */
	String id,manry="";
	ImageView zhuan_break;
	Button money_add;
	String responseMsg;
	/**
	 * Turn is the typed amount, set on the main thread before the Server thread reads it.
	 */
	String Turn;
	private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟 
	private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_zhuan);
		
		SharedPreferences sp=getSharedPreferences("test", MODE_PRIVATE);
        id=sp.getString("id", "");
		inn();
	    new Thread(perServer).start();//请求余额
	}

	/*初始化布局中的View对象*/
	public void inn() {  
		add_money_zhuan=(EditText)findViewById(R.id.add_money_zhuan);
		add_money_zhuan.setOnClickListener(this);
		moneyzhuan=(TextView)findViewById(R.id.moneyzhuan);
		moneyzhuan.setOnClickListener(this);
		money_add=(Button)findViewById(R.id.money_add);
		money_add.setOnClickListener(this);
		zhuan_break=(ImageView)findViewById(R.id.zhuan_break);
		zhuan_break.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.zhuan_break:
			Intent in=new Intent(this, Personal_qianbao.class);
	         startActivity(in);
			finish();
			break;
	   case R.id.money_add:
	   Turn=add_money_zhuan.getText().toString(); //提现金额
	   // An empty amount, or a balance not yet loaded, fails at once.
	   if(Turn.equals("")||manry.equals("")){
		messageHandler.sendEmptyMessage(1);
	   }else {
		   // Trimming zeros leaves the numeric value unchanged, e.g. "50.00" becomes "50" and then
		   // 50.0.
		   double x = Double.parseDouble(subZeroAndDot(Turn));   //提现金额
		   double y = Double.parseDouble(subZeroAndDot(manry));  //余额
		   int z= 10;
		   // A zero amount or a zero balance is refused before the range check.
		   if(x==0||y==0){
		   messageHandler.sendEmptyMessage(1);
		   }else{
			   // With a balance of 50, amounts of 10 and 50 pass, while 9.99 and 50.01 are
			   // refused.
			   if(x<z||x>y){  // 金额须不小于10且不大于余额
				   messageHandler.sendEmptyMessage(1);
			   }else{
				   System.out.println("进入大约10小于余额");
					money_add.setEnabled(false);  // 请求返回前不再重复提交
					// Server sends Turn as typed, not in its trimmed form.
					new Thread(Server).start();//发送数据
			   }	
		   }
	   }
			break;
		}
	}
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
	     		// Passes the amount captured in onClick; the user id is read from the field inside
	     		// Server.
	     		Server(Turn);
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
				case 0:               //余额请求成功
					// The balance is shown trimmed, e.g. "120.50" appears as "120.5".
					if(!manry.equals("")){
						String m = subZeroAndDot(manry);
						moneyzhuan.setText(""+m);
					}else {
						moneyzhuan.setText("0");
						// A zero-length filter rejects every keystroke, so an empty balance leaves
						// nothing to submit.
						add_money_zhuan.setFilters(new InputFilter[] { 
				                 new InputFilter.LengthFilter(0) });
						}
					break;
				case 1:
					new AlertDialog.Builder(monry_zhuan.this)  
			            .setTitle("失败")  
			            .setMessage("请输入正确的信息")  
			            .setPositiveButton("确定", null)  
			            .show();  
					break; 
				case 2:
					Toast.makeText(monry_zhuan.this, "将于7个工作日内转入", Toast.LENGTH_LONG).show(); //页面随即关闭,用Toast提示
		            Intent in=new Intent(monry_zhuan.this,Personal_qianbao.class);
		         	startActivity(in);
		         	finish();
					break;
				case 3:
					// Re-enables the button that onClick disabled so the user can retry; success
					// never re-enables it because the screen closes.
					money_add.setEnabled(true);
					new AlertDialog.Builder(monry_zhuan.this)  
		            .setTitle("失败")  
		            .setMessage("请联系管理员")  
		            .setPositiveButton("确定", null)  
		            .show(); 
					break;
				
			}
		}
	};
	/*=====请求用户信息===*/
private boolean infoServer(String id){
boolean loginValidate = false;
String urlStr = "https://server.example/index.aspx?ds=user&cm=info";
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
	    // getString throws if "manry" is absent; message 0 is then not sent, so the balance view
	    // keeps its layout value.
	    manry=jsonObj.getString("manry");
	     messageHandler.sendEmptyMessage(0);
	}
}catch(Exception e){
	 e.printStackTrace();
}
return loginValidate;
}
//创建HttpClient对象  
 public HttpClient getHttpClient(){  
     HttpParams httpParams = new BasicHttpParams();  
     //设置连接超时和 Socket 超时  
     HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
     HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
     HttpClient httpClient = new DefaultHttpClient(httpParams);  
     return httpClient;  
 } 

// 去掉小数末尾多余的0和小数点
public static String subZeroAndDot(String s){  
    // Trims only when a dot appears after the first character, so integers such as "100" keep
    // their zeros.
    if(s.indexOf(".") > 0){  
        // Removes the trailing run of zeros: "12.500" becomes "12.5", and "12.00" becomes "12.".
        s = s.replaceAll("0+?$", "");//去掉多余的0  
        s = s.replaceAll("[.]$", "");//如最后一位是.则去掉  
    }  
    System.out.println("s==="+s);
    return s;  
} 
  
	/*=======提现*/
		private boolean Server(String jin){
			// Returns true for any 200 reply; the runnable ignores the result.
			boolean loginValidate = false;
			String urlStr = "https://server.example/index.aspx?ds=user&cm=tixian";
			HttpPost request = new HttpPost(urlStr);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id",id));
			params.add(new BasicNameValuePair("manry",jin));
			try{
				request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpClient client=getHttpClient();  /*创建HttpClient对象*/
					HttpResponse response = client.execute(request);
				//判断是否请求成功
				if(response.getStatusLine().getStatusCode()==200){
					loginValidate = true;
					responseMsg = EntityUtils.toString(response.getEntity()); 
					System.out.println(responseMsg);
					// Only a body exactly equal to "1" counts as success.
					if(responseMsg.equals("1")){
						messageHandler.sendEmptyMessage(2);
					}else{
						messageHandler.sendEmptyMessage(3);
					}
	
				}else{
					// A non-200 status is treated like a refusal, whereas the balance fetch stays
					// silent in that case.
					messageHandler.sendEmptyMessage(3);
				}
			}catch(Exception e){
				 e.printStackTrace();
				 // Timeouts and other errors also restore the button, through message 3.
				 messageHandler.sendEmptyMessage(3);
			}
			return loginValidate;
		}
}
