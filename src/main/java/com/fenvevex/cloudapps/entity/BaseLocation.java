/*
 * Extends the platform Location with a city, a resolved address and an expired flag, built either
 * from a "lat,lng" string or from an AMap fix. A class-wide last location, set through
 * LastLocation(BaseLocation), backs up weak fixes. A zero coordinate copies it and marks the
 * result expired, and a fix with no address reuses its address when the two are within 200 metres.
 * recodeAddress fills in the address later from a reverse-geocoding web request.
 */
package com.fenvevex.cloudapps.entity;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.Locale;

import com.amap.api.location.AMapLocation;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;

public class BaseLocation extends Location {
    // 缓存上一个有效的地址
    private static BaseLocation lastLocation = null;
    // 定位获取的地址
    private String city;
    private String address;
    // 定位时间是否过期
    private boolean expired = false;
    public interface OnRecodeAddress{
        public void recodeComplete(CloudJsonObject jso);
    }

    /**
     * Copies accuracy, provider, coordinates and address, but not the city or the expired flag, so
     * a copied fix keeps its own city.
     */
    public void copy(BaseLocation location) {
        setAccuracy(location.getAccuracy());
        setProvider(location.getProvider());
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        setAddress(location.getAddress());
    }

    public BaseLocation() {
        super("lbs");
    }
    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Parses latitude first: "31.2,121.5" sets latitude 31.2 and longitude 121.5. A part that
     * fails to convert becomes 0.0, and fewer than two parts leave both coordinates at the
     * Location default; getLnglat writes the opposite order.
     */
    public BaseLocation(String args) {
        super("lbs");
        String[] arrs = args.split(",");
        if (arrs.length >= 2) {
            Double lat = ConvertUtil.StringToDouble(arrs[0]);
            Double lng = ConvertUtil.StringToDouble(arrs[1]);
            if (lat == null)
                lat = 0.0;
            if (lng == null)
                lng = 0.0;
            // 设定经纬度
            setLatitude(lat);
            setLongitude(lng);
        }
    }

    public BaseLocation(AMapLocation gLocation) {
        super(gLocation.getProvider());
        setAccuracy(gLocation.getAccuracy());
        setProvider(gLocation.getProvider());
        setLatitude(gLocation.getLatitude());
        setLongitude(gLocation.getLongitude());
        setAddress(gLocation.getAddress());
        setCity(gLocation.getCity());
        // 无法获取坐标时，沿用上一个位置，否则记录定位失败
        if (gLocation.getLatitude() == 0 || gLocation.getLongitude() == 0) {
            if (lastLocation != null) {
                copy(lastLocation);
                setExpired(true);
            } else {
                setAddress("[定位失败:未开权限或电量不足]");
            }
        } else {
            String str = gLocation.getAddress();
            // 定位成功，但没有解析出地址
            if (TextUtils.isEmpty(str)) {
                // 离上一个位置不足200米时沿用其地址
                if (lastLocation != null && distance(lastLocation) < 200) {
                    setAddress(lastLocation.getAddress());
                }
            }
        }
    }
    /**
     * Returns null for a null argument, so a caller that unboxes the result must check it first.
     */
    public Double distance(BaseLocation loc) {
        if (loc == null)
            return null;

        return Distance(getLatitude(), getLongitude(), loc.getLatitude(),
                loc.getLongitude());
    }
    // 计算两个经纬度之间的距离 by latlon
    public static Double Distance(Double lat1, Double long1, Double lat2,
                                  Double long2) {
        // Haversine formula on a sphere of radius 6378137 m, where a and b are the latitude and
        // longitude differences in radians. For example, two points 0.001 degrees of latitude
        // apart give about 0.001 × π/180 × 6378137 ≈ 111 m.
        double EARTH_RADIUS = 6378137.0;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(long1) - rad(long2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
    //获取经纬度
    public String getLnglat() {
        // Longitude comes first, with six decimals; Locale.US keeps the decimal separator a dot
        // whatever the device locale is. recodeAddress sends this string as its location
        // parameter.
        return String.format(Locale.US, "%.6f,%.6f", getLongitude(), getLatitude());
    }
    // 解析经纬度
    public void recodeAddress(Context ctx,final OnRecodeAddress recodeAddress) {
        String url = String.format("http://restapi.amap.com/v3/geocode/regeo?output=json&location=%s&key=%s&radius=1000", getLnglat(), ctx.getResources().getString(R.string.amap_http));
        HttpRequest.Send(ctx, url, null, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject jso) {
                //status 1地图服务查询成功 0失败
                int status = jso.getInteger("status", 0);
                if (status == 1){
                    CloudJsonObject jsoCode = jso.getJSONObject("regeocode");
                    // A successful status with no regeocode object leaves the existing address as
                    // it was.
                    if (jsoCode!=null){
                        // 这里就已经解析成功了
                        setAddress(jsoCode.getString("formatted_address"));
                    }
                } else {
                    setAddress("[解析失败:网络不稳定或地图服务响应]");
                }
                // 后续处理
                if (recodeAddress != null) {
                    recodeAddress.recodeComplete(jso);
                }
            }
        });
    }
    /**
     * Constructors built from an AMap fix read this shared value, so it must be set before they
     * run to have any effect.
     */
    public static void LastLocation(BaseLocation location){
        lastLocation = location;
    }
    public static BaseLocation LastLocation(){
        return lastLocation;
    }
}
