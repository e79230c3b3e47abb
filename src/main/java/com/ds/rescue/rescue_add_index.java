/*
 * Shows the current user's rescue registration and lets a user with none open the registration
 * form. onCreate shows a progress dialog and starts perServer on a worker thread. That thread
 * posts the stored user id to the service and parses the JSON "ds" array into fields. For each
 * record with a non-empty id, it signals the handler ht. The handler, on the UI thread, fills the
 * name, description and state views and starts an async image load.
 */
package com.ds.rescue;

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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rescue_add_index extends Activity implements  View.OnClickListener 
{
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static rescue_add_index index;
	TextView add_drive_button;
	ImageView drive_index_back;
	TextView drive_index_state;
	/**
	 * Filled by driveindexServer on the worker thread and read by the handler once message 1
	 * arrives, so the handler shows whatever record was parsed last.
	 */
	String name,fen,jj,jialing,jibie,sex,lc;
	ImageView rescue_index_img;
	String img ,state,ids;
	private ProgressDialog progressDialog = null;
    String responseMsg;

    /**
     * Both values are in milliseconds: 5000 ms to connect, and SO_TIMEOUT allows 10000 ms of
     * socket inactivity while reading.
     */
    private static final int REQUEST_TIMEOUT = 5*1000;//设置请求超时5秒钟 
    private static final int SO_TIMEOUT = 10*1000; 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_add_index);
		inn();
		index=this;
		// The dialog is shown before the worker starts and is dismissed by perServer once the
		// request returns.
		progressDialog = ProgressDialog.show(this, "请稍等...", "加载中", true);
	     new Thread(perServer).start();
	}
	public void inn()
	{
		add_drive_button=(TextView)findViewById(R.id.rescue_drive_button);
	    add_drive_button.setOnClickListener(this);
	    drive_index_back =(ImageView)findViewById(R.id.rescue_index_back);
	    drive_index_back.setOnClickListener(this);
	    del_index_name=(TextView)findViewById(R.id.rescue_index_name);
	    del_index_jj=(TextView)findViewById(R.id.rescue_index_jj);
	    drive_index_state=(TextView)findViewById(R.id.rescue_index_state);
	    rescue_index_img=(ImageView)findViewById(R.id.rescue_index_img);
			
	}
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.rescue_index_back:
			fanhui();
			break;
		case R.id.rescue_drive_button:
			// The form opens only when ids equals the empty string, that is when the last parsed
			// record carried an empty id; a user who already has a registration stays on this
			// screen.
			if ("".equals(ids))
			{
				Intent in1 =new Intent(rescue_add_index.this,rescue_add_information.class);
   		         startActivity(in1);
			}	
			break;
		default:
			// Any other registered click closes the screen.
			finish();
			break;
		}

	}
	/**
	 * Runs on a background thread because driveindexServer does blocking network I/O.
	 */
	Runnable perServer = new Runnable() 
	{
	  public void run() 
	   {
		  try 
		   {
			  SharedPreferences mySharedPreferences =getSharedPreferences("test",Activity.MODE_PRIVATE); 
		      // With no saved id, the empty string is sent as the id parameter.
		      String id =mySharedPreferences.getString("id", "");
		      if (!driveindexServer(id))
		      {
		    	  // Toast must be shown from the UI thread, hence runOnUiThread.
		    	  runOnUiThread(new Runnable()
		    	  {
		    		  public void run()
		    		  {
		    			  Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_LONG).show();
		    		  }
		    	  });
		      }
		      // Reached after both success and failure, but skipped if anything above throws.
		      progressDialog.dismiss();
		   }
		  catch (Exception e)
		  {
			  e.printStackTrace();
		  }
      	  
	   }   
	};
	private TextView del_index_name;

	private TextView del_index_jj;
    /**
     * Used by the handler to fetch the picture off the UI thread and return it through
     * ImageCallback.
     */
    private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();
	//查询当前用户的救援登记信息
    private boolean driveindexServer(String id) 
    {
        // True only when the server answers HTTP 200, even if the body then fails to parse; any
        // exception before that leaves it false.
        boolean loginValidate = false;
        String urlStr = "http://api.service.example/index.aspx?ds=jiuyuan&cm=only";
        HttpPost request = new HttpPost(urlStr);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 很常规的字符串传递
        try 
        {    
    		params.add(new BasicNameValuePair("id",id)); 
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 下面执行post 请求
            HttpClient client = getHttpClient();
            HttpResponse response = client.execute(request);
            // 下面对返回的结果做处理
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            {
                loginValidate = true;
                responseMsg = EntityUtils.toString(response.getEntity());
                System.out.println(responseMsg);
                try
                {
              		// Expects a body shaped like
              		// {"ds":[{"id":...,"img":...,"name":...,"doc":...,"state":...}]}.
              		JSONArray jsonObjs = new JSONObject(responseMsg).getJSONArray("ds");
					for(int i = 0; i < jsonObjs.length() ; i++)
					{
								JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
								ids = jsonObj.optString("id");
								// optString yields "" for a missing id, so such records send no
								// message and leave the earlier fields unchanged.
								if (!ids.equals(""))
								{	
									img = jsonObj.optString("img");
									name = jsonObj.optString("name"); 
									fen = jsonObj.optString("fen");
									jj = jsonObj.optString("doc");
									state=jsonObj.optString("state");
				              	  	// One message per matching record; since all records share the
				              	  	// same fields, the handler may read values from a later
				              	  	// record.
				              	  	ht.sendEmptyMessage(1);
								}
								

					}
                 }
                 catch (JSONException e)
                 {
              		System.out.println("Jsons parse error !");
              		e.printStackTrace();
               	 }
            }
        }
        catch (Exception e)
        { 
            e.printStackTrace();
        }
        return loginValidate; 
    }
    /**
     * Created as an instance field on the main thread, so handleMessage runs on the UI thread and
     * may touch views.
     */
    private Handler ht = new Handler()
    {
	   public void handleMessage(Message msg)
	   {
		 super.handleMessage(msg);
		 switch(msg.what)
		 {
		 case 1:
			 // For img "42" this requests ".../read.aspx?id=42:500:500".
			 String tou="http://img.service.example/img/read.aspx?id="+img+":500:500";
			 asyncImageLoader.loadDrawable(tou,
                     new LTAsyncImageLoader.ImageCallback() {
                         @Override
                         public void imageLoaded(Bitmap imageDrawable,
                                 String imageUrl) {
                             // A null bitmap means the load failed, and the user is told through a
                             // dialog instead of keeping the placeholder.
                             if (imageDrawable != null)
                             {
                            	 rescue_index_img.setImageBitmap(imageDrawable);
                             }
                             else
                             {
                            	  AlertDialog.Builder b = new AlertDialog.Builder(rescue_add_index.this).setTitle("图片加载超时")
                              			.setMessage("图片加载超时，请检查网络，或图片已被删除!");
									b.create().show();
                             }
                         }
						// The Drawable overload is left empty; only the Bitmap callback updates
						// the view.
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							
						}
                     });
			 
			 del_index_name.setText(name);
			 del_index_jj.setText(jj);
      		 // "0" shows the pending message and "1" shows approved; any other value leaves the
      		 // state text as laid out.
      		 if (state.equals("0"))
      		 {
      			drive_index_state.setText("审核中,3个工作日内与您联系，请保持手机通畅。"); 

      		 }
      		
      		else if (state.equals("1"))
      		{
      			drive_index_state.setText("审核通过");
      		}

			 break;
		 }
	   }
     };
    // 该函数返回HttpClient 的实例
     public HttpClient getHttpClient() 
     {
           BasicHttpParams httpParams = new BasicHttpParams();
          // 设置连接超时和 Socket 超时
          HttpConnectionParams.setConnectionTimeout(httpParams,REQUEST_TIMEOUT);
          HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); 
          // A new client is built per call, so the two timeouts apply to each request.
          HttpClient client = new DefaultHttpClient(httpParams);
          return client;
    }
	   public void  fanhui()
	   {
		   finish();
	   }
	   public boolean onKeyUp(int keyCode, KeyEvent event) 
		{
				// Only the first back key-up closes the screen; auto-repeated events are ignored.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				{
				  fanhui();
				  System.out.println("按键返回");
			    }			
				// Returning false leaves the event unconsumed.
				return false;
		}	

}
