/*
 * Application subclass that starts location tracking when the process starts and also registers a
 * crash handler and an analytics tracker. onCreate builds a LocationClient, attaches
 * MyLocationListenner, sets the options and starts the client. Fixes then arrive in the listener,
 * which copies the coordinates and address into the static Latitude, Longitude and gpsposition
 * fields that other code reads. These statics stay null until the first network-type fix arrives.
 * The listener stops the client after that fix, so the statics keep it unless the client is
 * started again.
 */
package com.lenovo.lenovomain.location;

import android.app.Activity;
import android.app.Application;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class CrashApplication extends Application {

	private List<Activity> activities=new ArrayList<Activity>();
	public static List<Activity> list=new ArrayList<Activity>();
	public LocationClient mLocationClient = null;
	/**
	 * Created together with the Application, so it already exists when onCreate registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public static String Longitude;
	public static String Latitude;
	public static String gpsposition;
	public NotifyLister mNotifyer=null;
	public Vibrator mVibrator01;
	public GeofenceClient mGeofenceClient;
	public TextView mTv;

	public static String TAG="LocTestDemo";
	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		// The listener is registered before start(), so the first fix reaches it.
		mLocationClient.registerLocationListener( myListener );
		mGeofenceClient = new GeofenceClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型、设置定位结果类型
		// Requests a new fix every 5000 ms while the client is running.
		option.setScanSpan(5000);
		option.disableCache(true);//禁止启用缓存定位
		option.setPoiNumber(5);    //最多返回POI个数 
		option.setPoiDistance(3000.0F); //poi查询距离        
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息   

		mLocationClient.setLocOption(option);

		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();}

		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestOfflineLocation();

		mLocationClient.start();

		// 获取CrashHandler实例
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		super.onCreate();

		// Analytics starts only after super.onCreate() has run and the crash handler is in place.
		AnalyticsTracker.getInstance().start(this);
	}

	/**
	 * Receives fixes from the location client; only network-type fixes are stored.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 161: 定位成功后保存结果并停止定位
			if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation){
				// Coordinates are kept as strings, so 39.9 becomes "39.9".
				Latitude = location.getLatitude()+"";
				Longitude = location.getLongitude()+"";
				gpsposition=location.getAddrStr();
				// Stopping here ends the 5000 ms polling, so only the first network fix is kept.
				mLocationClient.stop();              

			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {


		}
	}
	/**
	 * Each notification from this BDNotifyListener vibrates for 1000 ms.
	 */
	public class NotifyLister extends BDNotifyListener{
		@Override
		public void onNotify(BDLocation mlocation, float distance){
			mVibrator01.vibrate(1000L);
		}
	}
}
