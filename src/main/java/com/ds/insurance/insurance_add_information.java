/*
 * Collects a name, phone number and description from text fields plus three spinner choices, and
 * on submit saves them to the "insurance" preferences before opening insurance_add_Head. onCreate
 * calls inn once, which wires the back button, the submit button and the three spinners. The
 * submit handler copies the current inputs into shared String fields and then starts RunDownloads
 * on a new thread. That thread reads those same fields, so they are always set before it starts.
 */
package com.ds.insurance;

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

public class insurance_add_information extends Activity {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static insurance_add_information info = null;
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟
	/**
	 * The option arrays feed the three spinners: spinner gets sexOptions, insurance_cy gets
	 * jobTypeOptions and insurance_nx gets experienceOptions.
	 */
	private static final String[] sexOptions = new String[] { "男", "女" };
	private static final String[] jobTypeOptions = new String[] { "专职", "兼职" };
	private static final String[] experienceOptions = new String[] { "不到1年", "1-3年","3-5年","5年以上" };
	 private ArrayAdapter<String> adapter; 
	ImageView insurance_back;
	private EditText add_drive_name;
	private EditText add_drive_tel;
	private EditText add_fw_js;
	private Spinner spinner;
	private Spinner insurance_nx;
	private Spinner insurance_cy;
	private Button add_break_button;
	/**
	 * Snapshot of the inputs taken on each submit click and read afterwards by RunDownloads on the
	 * worker thread.
	 */
	String name, type, jj, tel, nx, cy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_add_information);
		info = this;
		inn();
	}

	public void inn() {
		insurance_back = (ImageView) findViewById(R.id.insurance_back);
		insurance_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_drive_name = (EditText) findViewById(R.id.add_insurance_name);
		add_drive_tel = (EditText) findViewById(R.id.add_insurance_tel);
		add_fw_js = (EditText) findViewById(R.id.add_insurance_js);
		add_break_button = (Button) findViewById(R.id.add_insurance_button);
		add_break_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				name = add_drive_name.getText().toString();
				type = spinner.getSelectedItem().toString();
				jj = add_fw_js.getText().toString();
				tel = add_drive_tel.getText().toString();
				nx = insurance_nx.getSelectedItem().toString();
				cy = insurance_cy.getSelectedItem().toString();
				// Only jj may be left empty; any other empty value shows the dialog and nothing is
				// saved.
				if (name.equals("") || type.equals("") || tel.equals("")
						|| nx.equals("") || cy.equals("")) {
					new AlertDialog.Builder(insurance_add_information.this)
							.setTitle("失败").setMessage("请录入用户信息")
							.setPositiveButton("确定", null).show();
				} else {
					// Saving and navigation run off the UI thread through RunDownloads.
					new Thread(RunDownloads).start();
				}

			}
		});
		insurance_nx = (Spinner) findViewById(R.id.insurance_nx);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, experienceOptions);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		insurance_nx.setAdapter(adapter);
		insurance_nx.setVisibility(View.VISIBLE);

		insurance_cy = (Spinner) findViewById(R.id.insurance_cy);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, jobTypeOptions);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		insurance_cy.setAdapter(adapter);
		insurance_cy.setVisibility(View.VISIBLE);

		spinner = (Spinner) findViewById(R.id.insurance_Spinner);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sexOptions);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
	}

	Runnable RunDownloads = new Runnable() {
		@Override
		public void run() {
			try {
				 // Clearing and committing first removes every key left from an earlier submit, so
				 // after the second commit the file holds exactly these six keys.
				 SharedPreferences mySharedPreferences1 = getSharedPreferences("insurance", Activity.MODE_PRIVATE);
			     SharedPreferences.Editor editor = mySharedPreferences1.edit();
			     editor.clear();
			     editor.commit();
			     editor.putString("name", name);		
			     editor.putString("type", type);
			     editor.putString("jj", jj);
			     editor.putString("tel", tel);
			     editor.putString("nx", nx);
			     editor.putString("cy", cy);
			     editor.commit();
			     // commit writes synchronously, so the values are stored before the next screen
			     // starts and can read them.
			     Intent in1 = new Intent(insurance_add_information.this,insurance_add_Head.class);
			     startActivity(in1);			
			} catch (Exception e) {
				// Any failure is only logged; the user stays on this screen.
				e.printStackTrace();
			}
		}
	};

}
