/*
 * Lets the user enter five car details and save them to a server, first pre-filling the form from
 * any record the server already holds. onCreate reads the saved user id and starts the cha thread,
 * whose lookup sets ids and the five stored values. A nonempty ids also makes it post message 0 to
 * ht, which copies those values into the inputs. On the save button, the five texts are
 * snapshotted, and only if all are filled and ids is set does a worker thread run Server. Server
 * sends an update or an add depending on ids, and reports the result back to ht, which shows a
 * toast and closes the screen.
 */
package com.ds.myear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class add_car extends Activity {
	
	private EditText mycar_hao,mycar_pinpai,mycar_xilie,mycar_chejia,mycar_fadong;
	private Button mycar_add;
	ImageView mycar_break;
	/**
	 * Empty string when no id was stored under key "id" in the "test" preferences; it is then sent
	 * to the server as is.
	 */
	String uid;
	/**
	 * Snapshot of the inputs taken on the main thread at click time, so the worker thread in
	 * RunDownloads never reads the widgets.
	 */
	String haos,xilies,chejias,pinpais,fadongs;
	/**
	 * Written by the cha thread from the lookup reply; ids stays null until a reply with an "id"
	 * key is parsed, and is empty when the user has no record yet.
	 */
	String hao,xilie,chejia,pinpai,fadong,ids;
	/**
	 * Connection timeout in milliseconds (5 s); SO_TIMEOUT is the read timeout (10 s).
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;
	private static final int SO_TIMEOUT = 10 * 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car);
		SharedPreferences yeb = getSharedPreferences("test",MODE_PRIVATE);
		uid=yeb.getString("id", "");
		inn();
		// Network calls must run off the main thread; this lookup also has to finish before a save
		// is allowed, since its ids picks add or update.
		new Thread(cha).start();
	}
	public void inn(){
		mycar_break=(ImageView)findViewById(R.id.mycar_break);
		mycar_break.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mycar_hao = (EditText)findViewById(R.id.mycar_hao);
		mycar_pinpai = (EditText)findViewById(R.id.mycar_pinpai);
		mycar_xilie = (EditText)findViewById(R.id.mycar_xilie);
		mycar_chejia = (EditText)findViewById(R.id.mycar_chejia);
		mycar_fadong = (EditText)findViewById(R.id.mycar_fadong);
		mycar_add = (Button)findViewById(R.id.mycar_add);
		mycar_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				haos = mycar_hao.getText().toString();
				xilies = mycar_xilie.getText().toString();
				chejias = mycar_chejia.getText().toString();
				pinpais = mycar_pinpai.getText().toString();
				fadongs = mycar_fadong.getText().toString();
				// A single empty field blocks the save; nothing is sent.
				if(haos.equals("")||xilies.equals("")||chejias.equals("")||pinpais.equals("")||fadongs.equals("")){
					new AlertDialog.Builder(add_car.this).setTitle("提示").setMessage("请录入车辆信息").setPositiveButton("确定", null).show();
				}else if(ids==null){//爱车信息还没查到（查询未完成或失败），不知道该修改还是添加
					Toast.makeText(getApplicationContext(), "上传爱车信息失败,请稍后再试", Toast.LENGTH_LONG).show();
				}else{
					new Thread(RunDownloads).start();
				}
				
			}
		});
		
	}
	Runnable RunDownloads = new Runnable() {
		@Override
		public void run() {

			try {
			// The snapshot is passed in the order the parameter list expects: number, brand,
			// series, frame, engine.
			Server(haos,pinpais,xilies,chejias,fadongs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	Runnable cha = new Runnable() {
		@Override
		public void run() {

			try {
			infoServer(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	/*--查询爱车信息--*/
	private boolean infoServer(String id){
		  
		 boolean loginValidate=false;

		 // type "1" asks the same endpoint for the user's stored car; Server uses "2" and "3" on
		 // it for add and update.
		 String urlStr = "http://api.example/index.aspx?ds=user&cm=aiche";
		 HttpPost request=new HttpPost(urlStr);
		 List<NameValuePair> params=new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("id", id));
		 params.add(new BasicNameValuePair("type", "1"));	 

		 try {
			 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			 HttpClient client=getHttpClient();
			 HttpResponse response=client.execute(request);
			 // On any other status ids stays null, so later saves stop at the toast in the click
			 // handler.
			 if(response.getStatusLine().getStatusCode()==200){
				 
			        loginValidate=true;
					String responseMsg = EntityUtils.toString(response.getEntity());
					System.out.println(responseMsg);
					JSONObject jsonObj;
					jsonObj = new JSONObject(responseMsg);
					 // getString throws if the key is missing; the catch below then leaves ids
					 // null. If a later key is missing, ids is already set but the form is not
					 // filled.
					 ids = jsonObj.getString("id");
					// An empty id means no stored car: the form stays blank and a later save takes
					// the add branch.
					if(!ids.equals("")){
						hao = jsonObj.getString("aiche_num");
						xilie = jsonObj.getString("aiche_xilie");
						chejia = jsonObj.getString("aiche_jiahao");
						pinpai = jsonObj.getString("aiche_pinpai");
						fadong = jsonObj.getString("aiche_fadongji");
						// Widgets may only be touched on the main thread, so the values are handed
						// over through ht rather than set here.
						ht.sendEmptyMessage(0);
					}
			 }
			}catch (Exception e) {
				e.printStackTrace();
			}
			return loginValidate;
	}
	/**
	 * Builds a fresh client per request, carrying the two timeouts.
	 */
	public HttpClient getHttpClient() {
		//创建参数
		  BasicHttpParams httpParams = new BasicHttpParams();
		  //设置连接超时和响应超时
		  HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		  HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		//创建HTTPCLIENT
		  HttpClient httpClient = new DefaultHttpClient(httpParams );
		  return httpClient;
		}
	private boolean Server(String haos, String pinpais, String xilies,String chejias, String fadongs){
		 
		 boolean loginValidate=false;

		 String urlStr = "http://api.example/index.aspx?ds=user&cm=aiche";
		 HttpPost request=new HttpPost(urlStr);
		 List<NameValuePair> params=new ArrayList<NameValuePair>();
		 //判断之前是否直插过，修改或者添加
		 if(!ids.equals("")){
			 params.add(new BasicNameValuePair("type", "3"));
			 params.add(new BasicNameValuePair("user_aiche_id", ids));
			 System.out.println("进入修改");
		 }else{
			 params.add(new BasicNameValuePair("id", uid));
			 params.add(new BasicNameValuePair("type", "2"));
			 System.out.println("进入添加");
		 }
		 params.add(new BasicNameValuePair("user_aiche_num", haos));
		 System.out.println("xilies="+xilies);
		 params.add(new BasicNameValuePair("user_aiche_xilie", xilies));
		 params.add(new BasicNameValuePair("user_aiche_pinpai", pinpais));
		 params.add(new BasicNameValuePair("user_aiche_jiahao", chejias));
		 params.add(new BasicNameValuePair("user_aiche_fadongji", fadongs));
		 try {
		 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		 HttpClient client=getHttpClient();
		 HttpResponse response=client.execute(request);
		 if(response.getStatusLine().getStatusCode()==200){		 
		         loginValidate=true;
		 String responseMsg = EntityUtils.toString(response.getEntity());
		 System.out.println(responseMsg);

			
			// Only a body of exactly "1" counts as success; "1" followed by a newline would fall
			// to the failure branch.
			if(responseMsg.equals("1")){
				ht.sendEmptyMessage(1);
			}else{
				ht.sendEmptyMessage(2);
			}

		 }else{
			 ht.sendEmptyMessage(2);
		 }
		}catch (Exception e) {
			e.printStackTrace();
			// Exceptions such as timeouts are also reported as failure, so the screen always
			// closes after a save attempt that reaches the network.
			ht.sendEmptyMessage(2);
		}
		return loginValidate;
	} 

	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Codes:
	 * 0 fills the form, 1 is a saved record, 2 is a failed save.
	 */
	private Handler ht = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
					mycar_hao.setText(hao);
					mycar_pinpai.setText(pinpai);
					mycar_xilie.setText(xilie);
					mycar_chejia.setText(chejia);
					mycar_fadong.setText(fadong);
				break;
			case 1:
					Toast.makeText(getApplicationContext(), "上传爱车信息成功", Toast.LENGTH_LONG).show();
					// The screen closes after both success and failure.
					finish();
				break;
			case 2:
					Toast.makeText(getApplicationContext(), "上传爱车信息失败,请稍后再试", Toast.LENGTH_LONG).show();
					finish();
				break;	
				default:
				break;
			}
		}
	};
}
