/*
 * Lets the user rate and review one order, identified by the num extra from the launching intent.
 * A submit needs non-empty text and a non-zero rating; the button is then disabled and a worker
 * thread posts uid, text, rating and num to the server. The result reaches the main thread through
 * handler ht. Message 0 opens Order_page and closes this screen; message 1 re-enables the button
 * and shows a failure dialog.
 */
package com.ds.comment;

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
import android.widget.RatingBar;
import android.widget.Toast;

import com.ds.myear.Order_page;
import com.ds.myecar.R;

import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class comment_add extends Activity  {
    EditText dianpingtex;
    /**
     * nr and fen are written on the main thread before the worker starts and read by it;
     * Thread.start makes those writes visible to the worker.
     */
    String nr;
	Button dianpingbut;
	float fen;
	RatingBar dianpingbar;
	ImageView dianp_back;
	String num;
	private static final int REQUEST_TIMEOUT = 5000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10000; // 设置等待数据超时时间10秒钟
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianping);
        // getExtras must not be null here, so the launching intent has to carry num.
        num=getIntent().getExtras().getString("num");
        dianpingtex=(EditText)findViewById(R.id.dianpingtex);
        dianpingbar=(RatingBar)findViewById(R.id.dianpingbar);
        dianpingbut=(Button)findViewById(R.id.dianpingbut);
        dianpingbut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				nr=dianpingtex.getText().toString();
				fen=dianpingbar.getRating();
				System.out.println("fen==="+fen);
				// If either check fails the tap does nothing and shows no message.
				if(!nr.equals("") && fen!=0){
					System.out.println("进入不是空");
					dianpingbut.setEnabled(false);// 提交中不再重复提交
					new Thread(RunDownloads).start();
				}
			}
		});
        
        dianp_back=(ImageView)findViewById(R.id.dianp_back);
		dianp_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }
	
	Runnable RunDownloads = new Runnable() {
		public void run() {
			try {
				// The user id comes from the same "test" preferences and "id" key as in the review
				// list, and is empty if unset.
				SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_PRIVATE);   
	            String id = sharedPreferences.getString("id","");
	            System.out.println("id==="+id);
	            insertServer(id,nr,fen,num);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns true on HTTP 200 whatever the body says; the caller ignores the result and relies on
	 * the message sent to ht.
	 */
	private boolean insertServer(String id,String tex,float fen,String num) {
		
		boolean loginValidate = false;
		 String urlStr = "http://service.example/index.aspx?ds=order&cm=pl";
         HttpPost request = new HttpPost(urlStr);
         List<NameValuePair> params = new ArrayList<NameValuePair>();
         params.add(new BasicNameValuePair("uid", id));
         params.add(new BasicNameValuePair("doc", tex));
         // The rating is sent as Java float text, e.g. 4 stars becomes "4.0" and 3.5 stays "3.5".
         params.add(new BasicNameValuePair("d", ""+fen));
         System.out.println("num=="+num);
         params.add(new BasicNameValuePair("num", num));
         try {
        	 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
             HttpClient client = getHttpClient();
             HttpResponse response = client.execute(request);
             if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                     loginValidate = true;
					 String responseMsg = EntityUtils.toString(response
                                     .getEntity());
                     System.out.println(responseMsg);
                     // Only a body of exactly 1 counts as success; any other body, a non-200
                     // status or an exception sends message 1 instead.
                     if(responseMsg.equals("1")){
                    	 // Toasts must be shown on the UI thread
                    	 runOnUiThread(new Runnable() {
                    		 public void run() {
                    			 Toast.makeText(comment_add.this,
                    					 "评论成功", Toast.LENGTH_LONG).show();
                    		 }
                    	 });
                         ht.sendEmptyMessage(0);
                     }else{
                    	 ht.sendEmptyMessage(1);
                     }
                      

             }else{
            	 ht.sendEmptyMessage(1);
             }
         } catch (Exception e) {
             e.printStackTrace();
             ht.sendEmptyMessage(1);
     }
		return loginValidate;	
      }
	
	public HttpClient getHttpClient() {
       HttpParams httpParams = new BasicHttpParams();
       HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
       HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
       HttpClient client = new DefaultHttpClient(httpParams);
       return client;
   }
	
	/**
	 * Created on the main thread, so both cases may touch views and start activities.
	 */
	private Handler ht = new Handler() {
        public void handleMessage(Message msg){
         super.handleMessage(msg);
         switch (msg.what) {
         
            case 0:
            	// Opens a new Order_page and finishes this one, so Back does not return to the
            	// submitted form.
            	Intent in1=new Intent(comment_add.this,Order_page.class);
        		startActivity(in1);
        		finish();
                break;
                
            case 1:
                // Re-enabling lets the user retry with the text and rating still in place.
                dianpingbut.setEnabled(true);
                new AlertDialog.Builder(comment_add.this)
                .setTitle("失败")
                .setMessage("请稍后再试")
                .setPositiveButton("确定", null)
                .show();
                break;

         }
        }
    };

}
