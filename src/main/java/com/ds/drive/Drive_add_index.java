/*
 * Shows the current user's driver profile and its review state, using an id saved in the "test"
 * shared preferences. On create, a progress dialog is shown and `perServer` runs
 * `driveindexServer()` on a worker thread. That method posts the id, copies each "ds" entry that
 * has a non-empty id into fields, and sends message 1. The handler `ht` then loads the photo and
 * fills the text views from those fields. The add button opens `Drive_add_information` only when
 * no profile id was received.
 */
package com.ds.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dingshen.imgscroll.LTAsyncImageLoader;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drive_add_index extends Activity implements View.OnClickListener{
	TextView add_drive_button;
	ImageView drive_index_back;
	private static final int REQUEST_TIMEOUT = 5*1000;//设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10*1000;  //设置等待数据超时时间10秒钟
	private TextView del_index_name,del_index_dengji,del_index_ling,del_index_jj,del_index_sex,del_index_lc;
	ImageView del_index_img;
	/**
	 * Set to the newest instance in `onCreate` so other code can reach this screen through the
	 * class.
	 */
	public static Drive_add_index index;
	String responseMsg;
	/**
	 * Written on the worker thread and read in the handler; with several entries in the response,
	 * a message may render whichever entry's values were written last.
	 */
	String ids,name,sex,lc,img,jialing,jibie,fen,jj,state;
	private ProgressDialog progressDialog = null;
	Runnable perServer = new Runnable() {
		@Override
		public void run() {
			try {
				SharedPreferences share = getSharedPreferences("test",
						Activity.MODE_PRIVATE);
				// With no saved id the request is still sent, with an empty "id" value.
				String id = share.getString("id", "");
				if (!driveindexServer(id)) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
						}
					});
				}
				// Dismissed from the worker thread once the request finishes, whether it succeeded
				// or not.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	TextView drive_index_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_add_index);
		index = this;
		inn();
		progressDialog = ProgressDialog.show(Drive_add_index.this, "请稍等...", "加载中", true);
		new Thread(perServer).start();
	}
	public void inn(){
		add_drive_button = (TextView) findViewById(R.id.add_drive_button);
		add_drive_button.setOnClickListener(this);
		drive_index_back = (ImageView) findViewById(R.id.drive_index_back);
		drive_index_back.setOnClickListener(this);
		del_index_name = (TextView) findViewById(R.id.del_index_name);
		del_index_dengji  = (TextView) findViewById(R.id.del_index_ji);
		del_index_ling  = (TextView) findViewById(R.id.del_index_nian);
		del_index_jj= (TextView) findViewById(R.id.del_index_jj);
		del_index_sex  = (TextView) findViewById(R.id.del_index_sex);
		del_index_lc= (TextView) findViewById(R.id.del_index_lc);
		drive_index_state= (TextView) findViewById(R.id.drive_index_state);
		del_index_img = (ImageView) findViewById(R.id.del_index_img);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.drive_index_back:
			fanhui();
			break;
		case R.id.add_drive_button:
			// `ids` stays null until a response arrives and then holds the id of the last entry
			// read, so the button opens the add form only before a reply or when that id is empty.
			if(ids == null || ids.equals("")){
				Intent in1 = new Intent(Drive_add_index.this,Drive_add_information.class);
				startActivity(in1);
			}
				break;
				// Any other clicked view closes the screen.
				default:
					finish();
					break;
		}
	}
	//获取代驾信息
	private boolean driveindexServer(String id) {
		boolean loginValidate = false;
		String urlStr = "http://api.drive-service.example/index.aspx?ds=daijia&cm=only";
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			 HttpClient client = getHttpClient();  
			 HttpResponse response = client.execute(request);
			//如果状态码为200 ,就是正常返回
			if (response.getStatusLine().getStatusCode() == 200) {
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);	
				 try {  
	                    JSONObject jsonObj = new JSONObject(responseMsg);  
	                    JSONArray jsonObjs = jsonObj.getJSONArray("ds") ;  
	                      
	                    for(int i = 0 ; i < jsonObjs.length() ; i++){  
	                        
	                        jsonObj = (JSONObject)jsonObjs.opt(i);  
	                        // Stored in the field before the check, so even an entry with an empty
	                        // id overwrites `ids`.
	                        ids = jsonObj.optString("id");
				                   
		                        if (!ids.equals("")) {
									img = jsonObj.optString("img");
									name = jsonObj.optString("name");
									jialing = jsonObj.optString("jialing");
									jibie = jsonObj.optString("jibie");
									fen = jsonObj.optString("fen");
									jj = jsonObj.optString("doc");
									sex = jsonObj.optString("xingbie");
									lc = jsonObj.optString("licheng");
									state = jsonObj.optString("state");
							
									// Sent once per non-empty entry; each message re-renders the
									// screen from the current field values.
									ht.sendEmptyMessage(1);
								}
	                            }  
					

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
	  private Handler ht = new Handler(){
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		switch(msg.what){
	    		case 1:
					// The photo URL is built from the `img` field plus a fixed ":500:500" suffix.
					String tou="http://img.drive-service.example/img/read.aspx?id="+img+":500:500";
					asyncImageLoader.loadDrawable(tou, new LTAsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// A null bitmap from the loader shows a timeout dialog instead of an
							// image; the Drawable overload below is left empty.
							if (imageDrawable != null) {
								del_index_img.setImageBitmap(imageDrawable);
							} else {
								new AlertDialog.Builder(Drive_add_index.this)
										.setTitle("图片加载超时")
										.setMessage("图片加载超时，请检查网络，或图片已被删除!")
										.create().show();
							}
						}

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
						}

					});

	    			del_index_name.setText(name);
	    			del_index_dengji.setText(jibie+"证");
	    			del_index_ling.setText(jialing);
	    			del_index_jj.setText(jj);
	    			del_index_sex.setText(sex);
	    			del_index_lc.setText(lc);
	    			// Only states "0" (under review) and "1" (approved) change the label; any
	    			// other value leaves the layout's text as it is.
	    			if(state.equals("0")){
	    				drive_index_state.setText("审核中,3个工作日内与您联系，请保持手机通畅。");
	    			}
	    			else if(state.equals("1")){
	    				drive_index_state.setText("审核通过");
	    			}
	    			
	    			break;
	    		}
	    	}
	    };
	/**
	 * A new client for each call, with a 5 s connect timeout and a 10 s read timeout.
	 */
	public HttpClient getHttpClient() {  
	      BasicHttpParams httpParams = new BasicHttpParams();  
	      HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
	      HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
	      HttpClient client = new DefaultHttpClient(httpParams);  
	     return client;  
	     }

	public void fanhui(){
		finish();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back key-up of a press closes the screen; the method returns false
		// whichever key it is.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fanhui();
			System.out.println("按键返回");		
	}
	return false;
	}
}
