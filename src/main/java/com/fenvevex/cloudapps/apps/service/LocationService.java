/*
 * Wraps the AMap location client in a service that reports a fix to the callback given to
 * startLocation. startLocation saves the callback and restarts a continuous high-accuracy stream
 * with a 2-second interval. The listener skips updates until five have arrived and fills in a
 * missing address by reverse lookup. locationComplete then records the fix, hands it to the
 * callback and stops the client.
 */
package com.fenvevex.cloudapps.apps.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.fenvevex.cloudapps.entity.BaseLocation;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.SystemUtil;

public class LocationService extends Service implements LocationSource {
	/**
	 * Counts every update since the service was created and is never reset, so only the first four
	 * updates ever received are skipped.
	 */
	int count=0;
    private AMapLocationClient mlocationClient;

    private AMapLocationClientOption mLocationOption;
    private OnLocationComplete onLocationComplete;

    // 定义接口
    public interface OnLocationComplete {
        void locationComplete(BaseLocation location);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
    }

    /**
     * 定位初始化并启动
     */
    public void startLocation(OnLocationComplete onLocationComplete) {
        // A later call replaces the callback, so only the most recent caller is answered.
        this.onLocationComplete = onLocationComplete;
        // The client and its options are built once and reused on every later call.
        if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			// 初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(mAMapLocationListener);
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置是否需要显示地址信息
			mLocationOption.setNeedAddress(true);
			// 设置是否只定位一次
			mLocationOption.setOnceLocation(false);
			// 设置是否强制刷新WIFI
			mLocationOption.setWifiActiveScan(true);
			// 设置是否允许模拟位置
			mLocationOption.setMockEnable(false);
			// 设置定位间隔,单位毫秒
			mLocationOption.setInterval(2000);
			// 给定位客户端对象设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
		}
		// 启动定位
		mlocationClient.stopLocation();
		// Stopping before starting restarts updates even when the client is already running.
		mlocationClient.startLocation();

    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    AMapLocationListener  mAMapLocationListener  = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
        	count++;
            if (count>=5&&onLocationComplete != null){
            	final BaseLocation location =new BaseLocation(amapLocation);
				// With no address, the callback waits for the reverse lookup, whose result is not
				// read here; the same location object is passed on.
				if(TextUtils.isEmpty(location.getAddress())) {
					location.recodeAddress(LocationService.this, new BaseLocation.OnRecodeAddress() {
						public void recodeComplete(CloudJsonObject result) {
							locationComplete(location);
						}
					});
				}else{
					locationComplete(location);
				}
			}
        }
    };

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new LocalBinder, and each one returns this instance.
        return new LocalBinder();
    }

    public void locationComplete(BaseLocation location) {
        BaseLocation.LastLocation(location);
        SystemUtil.PrintLog(Log.INFO, String.format("位置发生变化 %f, %f", location.getLatitude(), location.getLongitude()));
        onLocationComplete.locationComplete(location);
        // Updates stop only after the callback has returned.
        stopLocation();
    }
}
