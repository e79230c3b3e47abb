/*
 * Collects a new learner's profile from two text fields, a free-text field and four drop-down
 * lists, then saves it and moves on to the next screen. onCreate stores the activity in the static
 * info field and calls inn, which binds the views, wires the back and submit buttons and fills
 * each spinner from one of the fixed string arrays. The submit handler copies every input into the
 * instance fields and shows an alert if a required value is empty. Otherwise it starts a
 * background thread running RunDownloads, which replaces the "drive" preferences file with those
 * fields and opens Drive_add_Head.
 */
package com.ds.drive;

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
import android.widget.Spinner;

import com.ds.myecar.R;

/**  
* 学员添加档案
*/
public class Drive_add_information extends Activity {
	private EditText add_drive_name;
	private Spinner spinner;
	private Spinner Spinnernx;
	private Spinner Spinnerlc;
	private Spinner Spinnerdj;
	private ArrayAdapter<String> adapter;
	private EditText add_drive_tel;
	private EditText add_fw_js;
	private ImageView drive_add_back;
	private Button add_break_button;
	/**
	 * Spinner choices are shown in array order, so the selected position indexes straight into
	 * these arrays.
	 */
	private static final String[] m = { "男", "女"};	
	private static final String[] snx = { "1-3年", "4-6年", "5-10年", "10年以上" };
	private static final String[] slc = { "5万公里以下", "5万-10万公里", "10万-20万公里", "20万公里以上" };
	private static final String[] sdj = { "A1", "A2", "A3", "B1", "B2","C1","C2","C3","C4" };
	String name;
	String nx;
	String type;
	String lc;
	String dj;
	String jj;
	String tel;
	/**
	 * Static, so other classes can reach this activity; onCreate sets it, so it always points at
	 * the most recently created instance.
	 */
	public static Drive_add_information info=null;//this页面的上下文
    private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
    private static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_add_information);	
		info=this;
		inn();
	}
	/**
	 * Must run after setContentView, since every findViewById resolves against that layout. The
	 * adapter field is reassigned four times, but each spinner keeps its own adapter, so later
	 * assignments leave earlier spinners unchanged.
	 */
	public void inn(){
		add_drive_name=(EditText) findViewById(R.id.add_drive_name);
		add_drive_tel=(EditText) findViewById(R.id.add_drive_tel);
		add_fw_js=(EditText) findViewById(R.id.add_fw_js);
		drive_add_back=(ImageView)findViewById(R.id.drive_add_back);
		drive_add_back.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Drive_add_information.this.finish();		
			}
		});
		add_break_button=(Button)findViewById(R.id.add_break_button);
		add_break_button.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				// Values are read on the UI thread and kept in fields so RunDownloads, running
				// later on another thread, saves exactly what was on screen at click time.
				name =add_drive_name.getText().toString(); 
				nx = Spinnernx.getSelectedItem().toString();
				type=spinner.getSelectedItem().toString();
				lc=Spinnerlc.getSelectedItem().toString();
			    dj=Spinnerdj.getSelectedItem().toString();
				jj=add_fw_js.getText().toString();
				tel=add_drive_tel.getText().toString();
				System.out.println("name="+name+"nx="+nx+"type="+type+"lc="+lc+"dj=="+dj);
				// The introduction jj is not checked, so an empty introduction is still accepted
				// and saved as an empty string.
				if(name.equals("")||nx.equals("")||type.equals("")||lc.equals("")||dj.equals("")||tel.equals("")){
					   new AlertDialog.Builder(Drive_add_information.this)
					   .setTitle("失败")
					   .setMessage("请录入用户信息")
					   .setPositiveButton("确定",null)
					   .show();	
				}else{
					new Thread(RunDownloads).start();  //  保存信息并进入下一步
				}
			}
		});

		
		/* 下拉菜单sex */
		spinner = (Spinner) findViewById(R.id.Spinner01);   
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item
				,m);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);			
		/* 学车年限*/
		Spinnernx = (Spinner) findViewById(R.id.Spinnernx);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item
				,snx);
		adapter.setDropDownViewResource(android.R.layout.
				simple_spinner_dropdown_item);
		Spinnernx.setAdapter(adapter);
		Spinnernx.setVisibility(View.VISIBLE);			
		/* 车辆里程数*/
		Spinnerlc = (Spinner) findViewById(R.id.Spinnerlc);			
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item
				,slc);
		adapter.setDropDownViewResource(android.R.layout.
				simple_spinner_dropdown_item);
			Spinnerlc.setAdapter(adapter);
			Spinnerlc.setVisibility(View.VISIBLE);	
		/* 驾驶等级*/
    		Spinnerdj = (Spinner) findViewById(R.id.Spinnerdj);			
    		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item
    				,sdj);
    		adapter.setDropDownViewResource(android.R.layout.
    				simple_spinner_dropdown_item);
    		Spinnerdj.setAdapter(adapter);
    		Spinnerdj.setVisibility(View.VISIBLE);
	}
	  Runnable RunDownloads = new Runnable() {   //保存录入信息并打开下一页
		  public void run() {
			try {			
				// MODE_PRIVATE keeps the "drive" file readable only by this app.
				SharedPreferences mySharedPreferences = getSharedPreferences("drive", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();// 获取编辑器  
				// Clearing and committing first removes keys left by an earlier profile, so after
				// the second commit the file holds just the seven keys written below.
				editor.clear();//清空sharedpreference数据
				editor.commit();
				// 记住传入数据  
				editor.putString("name", name);
				editor.putString("nx",nx);
				editor.putString("type",type);
				editor.putString("lc",lc);
				editor.putString("dj",dj);
				editor.putString("jj",jj);
				editor.putString("tel",tel);
				editor.commit();  
				// Started only after commit has written the values, so the next screen can read
				// them back from the "drive" file by key.
				Intent in1 = new Intent(Drive_add_information.this,Drive_add_Head.class); 
				startActivity(in1);
			  }
			catch (Exception e) {
			   e.printStackTrace();	 
		   }
	 }
	 };
}
