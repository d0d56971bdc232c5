/*
 * An Android Location that also carries an address and a city, built from an AMap fix, from a
 * "lng,lat" string, or empty. A static last location, set through LastLocation(BaseLocation),
 * repairs AMap fixes that have a zero coordinate and supplies an address to nearby fixes that lack
 * one. distance uses the haversine formula on a sphere of radius 6378137 m. recodeAddress asks the
 * AMap reverse-geocoding web API for an address, stores it on this object and then calls back.
 */
package cloud.melvono.api.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.Locale;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.util.ConvertUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;

public class BaseLocation extends Location {
    private String address;

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    private String city;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress(){
        return address;
    }

    /**构造函数*/
    public BaseLocation(){
        // The provider name "lbs" is also used by the string constructor.
        super("lbs");
    }

    /**上一次的定位位置*/
    private static BaseLocation lastLocation = null;

    /**数据是否过期(或是否为暂时用上一次位置*/
    private boolean expired = false;

    /**设置数据是否过期，过期数据是上一次数据*/
    public void setExpired(boolean expired){
        this.expired = expired;
    }

    /**
     * The fix is copied first and then repaired from lastLocation. A repaired location keeps the
     * new fix's city, because copy does not set the city.
     */
    public BaseLocation(AMapLocation location) {
        super(location.getProvider());

        this.setAccuracy(location.getAccuracy());
        this.setProvider(location.getProvider());
        this.setLatitude( location.getLatitude());
        this.setLongitude(location.getLongitude());
        this.setAddress(location.getAddress());
        this.setCity(location.getCity());

        if(location.getLatitude()==0 || location.getLongitude()==0){
            //经纬度为0时使用上一次定位结果
            if (lastLocation != null) {
                // The replacement is flagged as expired, so it can be told apart from a fresh fix.
                this.copy(lastLocation);
                this.setExpired(true);
            } else {
                this.setAddress("[定位失败:未开权限或电量不足]");
            }
        }else{
            //经纬度不为0且地址为空时，使用上一次地址(在200米以内)
            String address = location.getAddress();
            if(TextUtils.isEmpty(address) && lastLocation != null)
            {
               // lastLocation is known to be non-null here. For example, a new fix 150 m from the
               // stored one takes its address; at 250 m the address stays empty.
               Double distance = distance(lastLocation);
               if(distance < 200) this.setAddress(lastLocation.getAddress());
            }
        }
    }

    /**根据经纬度字符串构造坐标*/
    public  BaseLocation(String lnglat){
        // The string is read as longitude first, then latitude, which matches getLnglat. For
        // example, "116.4,39.9" gives longitude 116.4 and latitude 39.9. A null input or fewer
        // than two parts leaves the Location default coordinates, and a null result from
        // ConvertUtil becomes 0.0.
        super("lbs");
        if(lnglat!=null){
            String[] values = lnglat.split(",");
            if(values.length>=2){
                Double lng =  ConvertUtil.StringToDouble(values[0]);
                Double lat =  ConvertUtil.StringToDouble(values[1]);
                if(lat==null)  lat = 0.0;
                if(lng==null)  lng = 0.0;
                this.setLatitude(lat);
                this.setLongitude(lng);
            }
        }
    }

    /**
     * Copies accuracy, provider, coordinates and address; the city and the expired flag are not
     * copied.
     */
    public void copy(BaseLocation location){
        this.setAccuracy(location.getAccuracy());
        this.setProvider(location.getProvider());
        this.setLatitude(location.getLatitude());
        this.setLongitude(location.getLongitude());
        this.setAddress(location.getAddress());
    }

    /**计算两个点的距离(单位米)*/
    public Double distance(BaseLocation point2){
        // Returns null when point2 is null; otherwise it passes this point first and point2
        // second.
        return point2 == null ? null : Distance(this.getLatitude(), this.getLongitude(), point2.getLatitude(), point2.getLongitude());
    }

    /**计算两个点的距离（米）*/
    public static Double Distance(Double lat1, Double lng1, Double lat2, Double lng2) {
        // 6378137 is the WGS-84 equatorial radius in metres, so the result is in metres.
        double EARTH_RADIUS = 6378137;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine central angle in radians. For example, two points 0.001° of latitude apart on
        // the same longitude give about 1.745e-5 rad, which times the radius is about 111 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**获取经纬度坐标字符串(注意是，经度，纬度)*/
    public String getLnglat(){
        // Locale.US keeps "." as the decimal separator on any device locale; six decimals are
        // kept, with longitude before latitude.
        return  String.format(Locale.US, "%.6f,%.6f", this.getLongitude(),this.getLatitude());
    }

    public interface OnRecodeAddress  {
        void recodeComplete(CloudJsonObject result);
    }

    /**获取高德地图经纬度*/
    public LatLng getAmapLatLng(){
        return new LatLng(getLatitude(), getLongitude());
    }

    /**地址逆解析*/
    public void recodeAddress(Context context, final OnRecodeAddress recodeAddress) {
        // The location parameter takes longitude then latitude, which is what getLnglat produces;
        // radius=1000 is passed to the service in metres.
        String url = String.format("http://restapi.amap.com/v3/geocode/regeo?output=json&location=%s&key=%s&radius=1000", this.getLnglat(), BaseApplication.self.getAmapHttpKey());
        HttpRequest.Send(context, url, null,  new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject json) {
                // Only status 1 counts as success, and a missing status defaults to 0 and counts
                // as failure. If a success has no regeocode object, the address is left unchanged.
                if(json.getInteger("status",0) ==1){
                    CloudJsonObject jsonCode = json.getJSONObject("regeocode");
                    if(jsonCode!=null){
                        BaseLocation.this.setAddress(jsonCode.getString("formatted_address"));
                    }
                }else{
                    BaseLocation.this.setAddress("[解析失败:网络不稳定或地图服务响应]");
                }
                // The callback runs after both success and failure and receives the raw response.
                if(recodeAddress!=null) recodeAddress.recodeComplete(json);
            }
        });
    }

    public String getImageMapUrl(Context context){
        // The same coordinate is used as the map centre and as the position of marker A.
        return String.format("http://restapi.amap.com/v3/staticmap?location=%s&zoom=16&size=750*450&markers=mid,,A:%s&key=%s",
                                    getLnglat(),getLnglat(), BaseApplication.self.getAmapHttpKey());
    }

    /**上一次的定位位置*/
    public static void LastLocation(BaseLocation location)
    {
        // LocationService.locationComplete stores each delivered result here.
        lastLocation = location;
    }

    /**上一次的定位位置*/
    public static BaseLocation LastLocation()
    {
        return lastLocation;
    }
}
