/*
 * Collects a name, phone and description for a rescue registration and passes them to the next
 * step through shared preferences. Pressing the submit button checks that name and phone are
 * filled in. It then starts RunDownloads, which rewrites the "rescue" preferences and opens
 * rescue_add_Head.
 */
package com.ds.rescue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ds.myecar.R;

public class rescue_add_information extends Activity {
	ImageView insurance_back;
	private EditText add_drive_name;
	private EditText add_drive_tel;
	private EditText add_fw_js;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public  static rescue_add_information info;
    private Button add_break_button;
    private ArrayAdapter<String> adapter;
    String name,tel,jj;
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_add_information);
    	info=this;
		inn();
	}
	public void inn(){
		
		insurance_back=(ImageView)findViewById(R.id.rescue_back);
		insurance_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
			});
		
		add_drive_name=(EditText)findViewById(R.id.add_rescue_name);
		add_drive_tel=(EditText)findViewById(R.id.add_rescue_tel);
		add_fw_js=(EditText)findViewById(R.id.add_rescue_js);
        add_break_button = (Button)findViewById(R.id.add_rescue_button);
        add_break_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				name=add_drive_name.getText().toString();
				jj=add_fw_js.getText().toString();
                tel=add_drive_tel.getText().toString();
				// The description may be empty; only a missing name or phone triggers the dialog.
				if (name.equals("")||tel.equals(""))
				{
					AlertDialog.Builder b = new AlertDialog.Builder(rescue_add_information.this).setTitle("失败")
							.setMessage("请录入用户信息").setPositiveButton("确定", null);  
					b.show();
				} 
				else {
					 // Saving and starting the next screen happen on a worker thread, using the
					 // values captured just above.
					 new Thread(RunDownloads).start();
									
				}
			}

        });
			
	}
    Runnable RunDownloads = new Runnable() {
        public void run() 
         {
            try 
             {
  
      			SharedPreferences mySharedPreferences =getSharedPreferences("rescue",Activity.MODE_PRIVATE); 
      			SharedPreferences.Editor editor =mySharedPreferences.edit();
      			// Clearing and committing first leaves only the three new keys in "rescue",
      			// whatever an earlier entry stored.
      			editor.clear();
      			editor.commit();
      			editor.putString("name",name); 
      			editor.putString("jj",jj); 
      			editor.putString("tel",tel); 
      			editor.commit();
      			// The next screen is expected to read name, jj and tel back from "rescue".
      			Intent in1 =new Intent(rescue_add_information.this,rescue_add_Head.class);
    		         startActivity(in1); 
               
             }   
          catch (Exception e) 
           {
             e.printStackTrace();
           }
          }   
      };
    
}
