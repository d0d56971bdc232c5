/*
 * A bound Android service that wraps the AMap location client and delivers one resolved location
 * to a caller. startLocation sets up a high-accuracy client that reports every 2000 ms. The
 * listener skips the early callbacks, wraps the next fix in a BaseLocation, and reverse-geocodes
 * it when it has no address before passing it to locationComplete. locationComplete stores the
 * result as BaseLocation's last location, warns when both coordinates are zero, notifies the
 * caller and stops the client. The LocationSource methods do nothing.
 */
package cloud.melvono.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.util.SystemUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;

public class LocationService extends Service implements LocationSource {
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Only incremented; nothing here resets it, so once it reaches five, every later callback
     * passes the check in the listener, including those after a restart.
     */
    int count = 0;

    /**定位完成*/
    public interface OnLocationComplete{
        void locationComplete(BaseLocation location);
    }

    /**
     * Replaced on each startLocation call, so only the latest caller is notified.
     */
    private OnLocationComplete onLocationComplete;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    /**开始定位*/
    public void startLocation(OnLocationComplete onLocationComplete){
        this.onLocationComplete =onLocationComplete;
        // The client and its options are built once and reused; each call then stops and restarts
        // the same client so that updates begin afresh.
        if(mlocationClient == null){
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(mAMapLocationListener);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置返回地址
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(false);
            //设置是否强制刷新WIFI，默认为强制刷新
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            //多久定位一次
            mLocationOption.setInterval(2000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }
        //停止一次定位
        mlocationClient.stopLocation();
        //开始定位
        mlocationClient.startLocation();
    }

    /**停止定位*/
    public void stopLocation(){
        if(mlocationClient!=null) {
            mlocationClient.stopLocation();
        }
    }

    AMapLocationListener mAMapLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
                // Callbacks 1 to 4 are ignored, and the fifth is the first one used. Results are
                // also dropped while no callback is set.
                count++;
                //前几次定位结果不使用
                if( count >=5 && onLocationComplete !=null){
                    final BaseLocation location = new BaseLocation(amapLocation);
                    // With no address, delivery waits for the reverse-geocoding response, whether
                    // or not it succeeds.
                    if(TextUtils.isEmpty(location.getAddress())){
                        location.recodeAddress(LocationService.this, new BaseLocation.OnRecodeAddress() {
                            @Override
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



    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return  Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and every binder hands back this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    public void locationComplete(BaseLocation location)
    {
        // The result is stored before the zero check, so later fixes with a zero coordinate may be
        // repaired from it.
        BaseLocation.LastLocation(location);
        if(location.getLatitude()==0 && location.getLongitude() ==0  ){
            Toast.makeText(this,"请开启定位权限",Toast.LENGTH_SHORT).show();
            location.setAddress("未开启定位权限");
        }
        SystemUtil.PrintLog(Log.INFO,String.format("位置发生变化 %f, %f", location.getLatitude(), location.getLongitude()));
        if(onLocationComplete !=null){
            onLocationComplete.locationComplete(location);
        }
        // Stopping here ends the periodic updates once a result has been handed over.
        this.stopLocation();
    }
}
