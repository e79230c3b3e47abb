/*
 * Home screen that sends each icon tap to another activity, shows the current city and shows a
 * registered-user count. onCreate starts AMap location updates, schedules a 12-second timeout
 * check through run(), and starts a thread that fetches the count over HTTP. Results land in the
 * gps and renshu fields, and the ht handler copies them into the views on the main thread: message
 * 1 for the city, message 2 for the count. Location updates stop in onPause, or at the timeout
 * when no fix has arrived yet.
 */
package com.ds.myear;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dingshen.imgscroll.isNet;
import com.ds.drive.Drive_Page;
import com.ds.insurance.insurance_Page;
import com.ds.myecar.R;
import com.ds.rescue.rescue_Page;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Index_Page extends Activity implements View.OnClickListener,
		AMapLocationListener, Runnable {
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Stays null until the first fix arrives, which is how run() tells that the timeout passed
	 * without a result.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private Handler handler = new Handler();
	String gps;
	isNet is = new isNet();
	public static final String TAB_PAGE = "我的";
	public static Button gps_name;
	TextView ren;
	String renshu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 实例化sharedPreferences对象
		SharedPreferences sharedPreferences = getSharedPreferences("gps",
				Activity.MODE_PRIVATE);
		setContentView(R.layout.index_page);
		gps_name = (Button) findViewById(R.id.gps_name);
		ren=(TextView) findViewById(R.id.ren);
		findViewById(R.id.icon_1).setOnClickListener(this);// 洗车
		findViewById(R.id.icon_2).setOnClickListener(this);// 违章
		findViewById(R.id.icon_3).setOnClickListener(this);// 陪驾
		findViewById(R.id.icon_4).setOnClickListener(this);// 救援
		findViewById(R.id.icon_5).setOnClickListener(this);// 美容
		findViewById(R.id.icon_6).setOnClickListener(this);// 保险
		findViewById(R.id.icon_7).setOnClickListener(this);
		findViewById(R.id.icon_8).setOnClickListener(this);// 应急
		findViewById(R.id.index_Route).setOnClickListener(this);

		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks AMap for updates at most every 5000 ms or after a move of 10 m, with this activity
		// as listener.
		aMapLocManager.requestLocationUpdates(
				"lbs", 5000, 10, this);

		// Runs this.run() after 12000 ms on the main thread, which stops locating if no fix came
		// in by then.
		handler.postDelayed(this, 12000);
		// The HTTP request runs off the main thread; its result comes back through ht.
		new Thread(btn1ser).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty "id" in the "test" preferences means not logged in, so the login page opens;
		// otherwise the tab host switches to the "我的" tab and its button is checked.
		case R.id.index_Route: // 我的
			SharedPreferences sharedPreferences = getSharedPreferences("test",
					Activity.MODE_PRIVATE);
			String id = sharedPreferences.getString("id", "");
			if (id.equals("")) {
				Intent ins = new Intent(this, login_Page.class);
				startActivity(ins);
			} else {
				TabMenu.mth.setCurrentTabByTag(TAB_PAGE);
				TabMenu.button3.setChecked(true);
			}

			break;
		case R.id.icon_1:
			Intent in = new Intent(this, xiche_page.class);
			startActivity(in);
			break;
		case R.id.icon_2:// 违章
			Intent in2 = new Intent(this, Illegal_Page.class);
			startActivity(in2);
			break;
		case R.id.icon_3:// 陪架
			Intent in3 = new Intent(this, Drive_Page.class);
			startActivity(in3);
			break;
		case R.id.icon_4:// 救援
			Intent in4 = new Intent(this, rescue_Page.class);
			startActivity(in4);
			break;
		case R.id.icon_5:
			Intent in5 = new Intent(this, meirong_page.class);
			startActivity(in5);
			break;
		case R.id.icon_6:// 保险
			Intent in6 = new Intent(this, insurance_Page.class);
			startActivity(in6);
			break;
		case R.id.icon_7:
			break;
		case R.id.icon_8:
			Intent in8 = new Intent(this, yingji_page.class);
			startActivity(in8);
			break;
		default:
			finish();
			break;
		}

	}

	protected void onPause() {
		super.onPause();
		stopLocation();// 停止定位
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * The plain android.location callbacks do nothing; fixes arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 定位结果返回
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null result is ignored, so aMapLocation stays null and the timeout can still stop
		// locating.
		if (location != null) {
			// 取出该方法定位获得的经纬度,海拔高度,精度这些信息
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
					+ location.getAccuracy() + "米" + "\n定位方式:"
					+ location.getProvider() + "\n城市编码:" + cityCode + "\n位置描述:"
					+ desc + "\n省:" + location.getProvince() + "\n市:"
					+ location.getCity() + "\n区(县):" + location.getDistrict()
					+ "\n区域编码:" + location.getAdCode());

			// The city is saved under key "gps" in the "gps" preferences before message 1 asks the
			// main thread to show it on gps_name.
			gps = location.getCity();
			getSharedPreferences("gps", Activity.MODE_PRIVATE).edit().putString("gps", gps).commit();
			ht.sendEmptyMessage(1);
		}
	}

	/**
	 * 定位超时未获取数据销毁定位服务
	 */
	public void run() {
		if (aMapLocation == null) {
			stopLocation();
		}
	}

	/**
	 * Created on the main thread as a field, so messages sent from the worker thread or the
	 * location callback update the views on the UI thread.
	 */
	private Handler ht = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				gps_name.setText(gps);
				break;
			case 2:
				// For example, renshu "1234" shows as "1234人已经注册车e族".
				ren.setText(renshu+"人已经注册车e族");
				break;
			default:
				break;
			}
		}
	};
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	Runnable btn1ser = new Runnable() {
		@Override
		public void run() {
			try {
				btn1Server();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts an empty form to the count endpoint. It returns true on any HTTP 200, even with an
	 * empty body. It returns false on any other status or on an exception, which is printed and
	 * not rethrown.
	 */
	private boolean btn1Server() {
		boolean loginValidate = false;
		String urlStr = "http://service.example/index.aspx?ds=user&cm=renshu"; // 接口链接
		HttpPost request = new HttpPost(urlStr);
		// 若需要传递参数则使用NameValuePair
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 创建客户端对象
			HttpClient client = getHttpClient();
			// 发送请求,返回响应对象
			HttpResponse response = client.execute(request);
			// 如果服务器成功地返回响应
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取服务器响应字符串
				loginValidate = true;
				String responseMsg = EntityUtils.toString(response.getEntity());
				System.out.println(responseMsg);

				// An empty body leaves the count label as it was; any other body is shown as is.
				if (!responseMsg.equals("")) {
					 renshu = responseMsg;
					ht.sendEmptyMessage(2);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginValidate;
	}

	/**
	 * Builds a new client on each call, with a 5 s connect timeout and a 10 s read timeout.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
}
