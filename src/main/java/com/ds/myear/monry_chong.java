/*
 * Top-up screen: it reads the signed-in user's id from the "test" preferences and takes an amount
 * from the text field. It runs the amount through PaymentService.pay, and only if that succeeds
 * does it post the id and amount to the top-up address on a worker thread. The worker reports back
 * only through messageHandler, which runs on the main thread and either shows a failure dialog or
 * opens Personal_qianbao. The amount reaches the worker through the chong field, written on click
 * just before the thread starts.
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

import com.ds.myecar.R;
import com.payment.PaymentService;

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

public class monry_chong extends Activity implements OnClickListener {
	EditText add_money_chong;
	ImageView chong_break;
	Button money_chong_add;
	String id;
	String responseMsg;
	String chong;
	private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_chong);

		SharedPreferences sp=getSharedPreferences("test", MODE_PRIVATE);
		// When no id was stored this is "", and a top-up request would still go out with that
		// empty id.
		id=sp.getString("id", "");
		inn();
	}

	/*初始化布局中的View对象*/
	public void inn() {
		add_money_chong=(EditText)findViewById(R.id.add_money_chong);
		money_chong_add=(Button)findViewById(R.id.money_chong_add);
		money_chong_add.setOnClickListener(this);
		chong_break=(ImageView)findViewById(R.id.chong_break);
		chong_break.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.chong_break:
			finish();
			break;
		case R.id.money_chong_add:
			chong=add_money_chong.getText().toString(); //充值金额
			// Empty input, and amounts whose monry_zhuan.subZeroAndDot form parses to 0, stop here
			// with dialog 1 before any payment is tried.
			if(chong.equals("")||Integer.parseInt(monry_zhuan.subZeroAndDot(chong))==0){
				messageHandler.sendEmptyMessage(1);
			}else if(!PaymentService.pay(chong)){
				messageHandler.sendEmptyMessage(4);
			}else{
				// The request leaves the main thread; its outcome comes back only as messages 2 or
				// 3.
				new Thread(Server).start();//发送数据
			}
			break;
		}
	}
	Runnable Server= new Runnable(){
		public void run() {
			try{
				Server(chong);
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
			// Codes: 1 bad input, 2 top-up accepted, 3 server refused, 4 payment not completed;
			// any other code is ignored.
			switch(msg.what){
				case 1:
					new AlertDialog.Builder(monry_chong.this)
						.setTitle("失败")
						.setMessage("请输入正确的信息")
						.setPositiveButton("确定", null)
						.show();
					break;
				case 2:
					Intent in=new Intent(monry_chong.this,Personal_qianbao.class);
					startActivity(in);
					// Finishing after starting the wallet screen keeps Back from returning to this
					// form.
					finish();
					break;
				case 3:
					new AlertDialog.Builder(monry_chong.this)
						.setTitle("失败")
						.setMessage("请联系管理员")
						.setPositiveButton("确定", null)
						.show();
					break;
				case 4:
					new AlertDialog.Builder(monry_chong.this)
						.setTitle("失败")
						.setMessage("支付未完成")
						.setPositiveButton("确定", null)
						.show();
					break;
			}
		}
	};
	//创建HttpClient对象
	public HttpClient getHttpClient(){
		// Each call builds a new client with 5 s to connect and 10 s between reads.
		HttpParams httpParams = new BasicHttpParams();
		//设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	/*=======充值*/
	private boolean Server(String jin){
		boolean loginValidate = false;
		String urlStr = "https://server.example/index.aspx?ds=user&cm=chongzhi";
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
				// Only a 200 status gets here; other statuses and thrown exceptions end the
				// attempt with no message, so no dialog appears.
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);
				// Only the exact body "1" sends message 2; any other body, even "1" followed by a
				// newline, sends message 3.
				if(responseMsg.equals("1")){
					messageHandler.sendEmptyMessage(2);
				}else{
					messageHandler.sendEmptyMessage(3);
				}
			}
		}catch(Exception e){
			 e.printStackTrace();
		}
		return loginValidate;
	}
}
