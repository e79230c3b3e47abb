/*
 * Settings screen with a back button, an update check and two toggles. Each toggle change writes
 * the string "true" or "false" under its own key in the "send" preferences. At the end of
 * onCreate, the saved values are read back to restore the toggles, after their listeners are
 * already attached.
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.ds.myecar.R;

public class Personal_set extends Activity {
	private UpdateVersionService updateVersionService;
	ImageView set_break;
	RelativeLayout geng_xin;
	private ToggleButton tuisong,yuyin;
	/**
	 * A fixed location for the version file, passed to every UpdateVersionService created on this
	 * screen.
	 */
	private static final String UPDATEVERSIONXMLPATH = "http://www.downloads.example/downLoad/version.xml";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_set);
		set_break = (ImageView) findViewById(R.id.set_break);
		set_break.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		geng_xin = (RelativeLayout) findViewById(R.id.geng_xin);
		geng_xin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap builds a new service and starts its check.
				updateVersionService = new UpdateVersionService(UPDATEVERSIONXMLPATH,Personal_set.this);
				updateVersionService.checkUpdate();
			}
		});
		 tuisong = (ToggleButton) findViewById(R.id.tuisongbtn);
		 tuisong.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as the strings "true" and "false" rather than as booleans, so readers
				// must compare strings.
				if(isChecked){
					SharedPreferences mySharedPreferences = getSharedPreferences("send",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences .edit();
					editor.putString("tuisong", "true");
					editor.commit();
					System.out.println("选中推送"); 
				} else {
					SharedPreferences mySharedPreferences = getSharedPreferences("send",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences .edit();
					editor.putString("tuisong", "false");
					editor.commit();
					System.out.println("取消推送"); 
				}
				
			}
		});
		 yuyin= (ToggleButton) findViewById(R.id.yuyinbtn);
		 yuyin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					SharedPreferences mySharedPreferences = getSharedPreferences("send",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences .edit();
					System.out.println("选中语音"); 
					editor.putString("yuyin", "true");
					editor.commit();
				} else {
					SharedPreferences mySharedPreferences = getSharedPreferences("send",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences .edit();
					editor.putString("yuyin", "false");
					editor.commit();
					System.out.println("取消语音"); 
				}
				
			}
		});
		 // Only a stored "false" unchecks a toggle; a value never saved reads as "" and leaves the
		 // layout's initial state. Because the listeners are already attached, setChecked(false)
		 // on a checked toggle fires them and writes "false" again.
		 SharedPreferences sharedPreferences = getSharedPreferences("send",  Context.MODE_PRIVATE);
		 // 使用getString方法获得value，注意第2个参数是value的默认值
		 String song = sharedPreferences.getString("tuisong", "");
		 String yu = sharedPreferences.getString("yuyin", "");
		 if (song.equals("false")){
			 tuisong.setChecked(false);
		 }
		 if (yu.equals("false")){
			 yuyin.setChecked(false);
		 }
		 
	}
	
}
