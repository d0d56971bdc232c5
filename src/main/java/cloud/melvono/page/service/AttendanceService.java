/*
 * Runs a sticky background service that, on each start command, may take one filtered location fix
 * during work hours and may raise a punch-in or punch-out reminder. Settings come from the
 * "userpwd" preferences, which onStartCommand reads into fields before anything else runs.
 * GpsTrack first checks IsWorkTime and IsAskForLeave, then asks the application for fixes.
 * onLocationComplete keeps retrying until two fixes agree or five have been taken. SaveTrackCache
 * then queues the point in the "track_record" cache, and UploadThread drains that cache in order
 * through UploadRecord. RemindAttendance stamps "attendance_notice_time" so that a window already
 * handled is skipped later.
 */
package cloud.melvono.page.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.api.service.LocationService;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;

import com.fenvevex.cloudapps.util.NoticeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台服务
 *
 */
public class AttendanceService extends Service {

    /**
     * Minutes between tracked fixes. Every start command replaces it with "location_period", and
     * IsWorkTime also uses it to widen each work period on both sides.
     */
    private Integer taskIntervalMinutes = 10;// 分钟
    private SharedPreferences userpwd;
    /**
     * Only 2 or 5 enables tracking in IsWorkTime; the value is also sent with each uploaded point.
     */
    private Integer attendance_type;
    /**
     * Set when a fix is accepted; IsWorkTime refuses tracking until taskIntervalMinutes have
     * passed since it.
     */
    private Date LastLocationTime;
    private final IBinder mBinder = new LocalBinder();
    /**
     * When true, GpsTrack switches on GPS, Wi-Fi and mobile data before locating.
     */
    private Boolean need_run;

    @Override
    public void onCreate() {
        super.onCreate();
        SystemUtil.PrintLog(Log.INFO, "后台服务创建");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences are re-read on every start, so changed settings apply from the next start
        // command; UploadRecord later relies on userpwd and attendance_type being set here.
        userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
        attendance_type = userpwd.getInt("attendance_type", 0);
        taskIntervalMinutes = userpwd.getInt("location_period", 10);// 定位间隔
        need_run = userpwd.getBoolean("need_run", false);// 是否开启定位服务
        GpsTrack();
        RemindAttendance();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    // 打卡提醒
    private void RemindAttendance() {
        SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
        Boolean attendance_notice = userpwd.getBoolean("attendance_notice", false);
        // Reminders are off unless "attendance_notice" is true.
        if (!attendance_notice) return;
        Long attendance_remaind_time = userpwd.getLong("attendance_remaind_time", 0);
        SystemUtil.PrintLog(Log.INFO, "attendance_remaind_time=" + new Date(attendance_remaind_time));
        SystemUtil.PrintLog(Log.INFO, "now=" + new Date());
        // A stored reminder time of zero means none. Once a non-zero time has passed, a notice is
        // sent and the period checks are skipped; this happens on every start command while the
        // key keeps that value.
        if (attendance_remaind_time != 0 && (new Date().getTime() > attendance_remaind_time)) {
            SendAttendanceNotice();
            return;
        }

        String json = userpwd.getString("attendance_period", null);
        Long attendance_notice_time = userpwd.getLong("attendance_notice_time", 0);
        CloudJsonArray attendance_period = CloudJsonArray.Parse(json);
        if (attendance_period == null) return;
        // Time of the last notice or recorded auto punch; a window whose start is not after it
        // counts as already handled.
        Date last_punch = new Date(attendance_notice_time);
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = 0; i < attendance_period.length(); i++) {
            CloudJsonObject att_period = attendance_period.getJSONObject(i);
            // Date.getDay gives 0 for Sunday, so weekday runs from 1 (Sunday) to 7 (Saturday) and
            // is matched as a digit inside "valid_week"; Monday, for example, looks for "2".
            Integer weekday = now.getDay() + 1;
            String valid_week = att_period.getString("valid_week");
            if (valid_week == null || !valid_week.contains(weekday.toString())) {
                continue;
            }

            Integer on_work_punch = att_period.getInt("on_work_punch");
            Integer off_work_punch = att_period.getInt("off_work_punch");
            if (on_work_punch != null && on_work_punch == 1) {
                Date on_work_begin = ConvertUtil.StringToDateTime(day + " " + att_period.getString("period_begin"), "yyyy-MM-dd HH:mm");
                Date on_work_end = ConvertUtil.StringToDateTime(day + " " + att_period.getString("start_time"), "yyyy-MM-dd HH:mm");
                // The punch-in window runs from period_begin to start_time, and a reminder is due
                // only in its last 10 minutes. With start_time 09:00, a now of 08:52 leaves 8
                // minutes and qualifies, while 08:45 does not.
                if (on_work_begin.before(now) && on_work_end.after(now) && on_work_begin.after(last_punch)
                        && on_work_end.getTime() - now.getTime() < 10 * 60 * 1000) {
                    // When the type is not 3 and auto_punch covers punch-in (0 or 2), only the
                    // time is stamped, so the window counts as handled without a notice. A missing
                    // auto_punch defaults to 3 and gets the notice.
                    if (userpwd.getInt("attendance_type", -1) != 3 && (userpwd.getInt("auto_punch", 3) == 0 || userpwd.getInt("auto_punch", 3) == 2))
                        userpwd.edit().putLong("attendance_notice_time", new Date().getTime()).commit();
                    else
                        SendAttendanceNotice();
                }
            }
            if (off_work_punch != null && off_work_punch == 1) {
                Date off_work_begin = ConvertUtil.StringToDateTime(day + " " + att_period.getString("leave_time"), "yyyy-MM-dd HH:mm");
                Date off_work_end = ConvertUtil.StringToDateTime(day + " " + att_period.getString("period_end"), "yyyy-MM-dd HH:mm");
                // The punch-out window runs from leave_time to period_end, and only its first 10
                // minutes qualify. With leave_time 18:00, a now of 18:07 qualifies and 18:12 does
                // not.
                if (off_work_begin.before(now) && off_work_end.after(now) && off_work_begin.after(last_punch)
                        && now.getTime() - off_work_begin.getTime() < 10 * 60 * 1000) {
                    // Same rule as punch-in, with auto_punch 1 or 2 covering punch-out.
                    if (userpwd.getInt("attendance_type", -1) != 3 && (userpwd.getInt("auto_punch", 3) == 1 || userpwd.getInt("auto_punch", 3) == 2))
                        userpwd.edit().putLong("attendance_notice_time", new Date().getTime()).commit();
                    else
                        SendAttendanceNotice();
                }
            }
        }
    }

    // 发送消息通知
    public void SendAttendanceNotice() {
        SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
        NoticeUtil.SendNotice(this, NoticeUtil.NOTICE_ATTENDANCE, "打卡提醒", "打卡提醒", "您还未打卡！");
        // Stamping the send time makes later checks skip any window that began before now.
        userpwd.edit().putLong("attendance_notice_time", new Date().getTime()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the service's foreground notification, if it had one.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder, which hands back this instance.
        return mBinder;
    }

    private boolean IsWorkTime() {
        // Only attendance types 2 and 5 are tracked.
        if (attendance_type != 2 && attendance_type != 5) return false;
        // Throttles fixes: with a 10-minute interval and the last accepted fix at 09:05, no fix
        // starts before 09:15.
        if (LastLocationTime != null && new Date().getTime() - LastLocationTime.getTime() < taskIntervalMinutes * 60 * (1000)) return false;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Date now = new Date();
        String json = getSharedPreferences("userpwd", MODE_PRIVATE).getString("attendance_period", null);
        CloudJsonArray attendance_period = CloudJsonArray.Parse(json);
        if (attendance_period == null) return false;
        for (int i = 0; i < attendance_period.length(); i++) {
            CloudJsonObject att_period = attendance_period.getJSONObject(i);
            Integer weekday = now.getDay() + 1;
            String valid_week = att_period.getString("valid_week");
            if (valid_week == null || !valid_week.contains(weekday.toString())) {
                continue;
            }
            Date start_time = ConvertUtil.StringToDateTime(day + " " + att_period.getString("start_time"), "yyyy-MM-dd HH:mm");
            Date leave_time = ConvertUtil.StringToDateTime(day + " " + att_period.getString("leave_time"), "yyyy-MM-dd HH:mm");
            // Widens the period by the interval on each side, and Date carries out-of-range
            // minutes into the hour. Start 09:00 and leave 18:00 with an interval of 10 become
            // 08:50 and 18:10.
            start_time.setMinutes(start_time.getMinutes() - taskIntervalMinutes);
            leave_time.setMinutes(leave_time.getMinutes() + taskIntervalMinutes);
            if (start_time.before(now) && leave_time.after(now)) {
                SystemUtil.PrintLog(Log.INFO, "工作时段");
                return true;
            }
        }
        System.out.print("非工作时段");
        return false;
    }

    private boolean IsAskForLeave() {
        final SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
        final String today = ConvertUtil.DataToString(new Date());
        String leave_record_cache = userpwd.getString("leave_record", null);
        boolean have_leave = false;
        // The cache holds today's date alone for "no leave", or today's date plus ":true" for "on
        // leave"; an entry from another day is treated as missing.
        if (leave_record_cache != null && leave_record_cache.startsWith(today)) {
            if (!leave_record_cache.equals(today)) {
                have_leave = true;
            }
        } else {
            // On a cache miss this method returns false at once. The request for this user's
            // approved leave (review state 4) covering today fills the cache, so its answer takes
            // effect from the next call.
            Map<String, String> params = new HashMap<>();
            params.put("review_state", "4");
            params.put("create_entity", userpwd.getString("userid", ""));
            params.put("begin_time_end", today);
            params.put("end_time_begin", today);
            AppAction.Page(this, "leave_record", params, 0, 20, new HttpRequest.OnHttpResponse() {
                public void httpResponse(CloudJsonObject response) {
                    // Any record in the result counts as leave for the whole day.
                    if (response.getInt("total") > 0) {
                        userpwd.edit().putString("leave_record", today + ":true").commit();
                    } else {
                        userpwd.edit().putString("leave_record", today).commit();
                    }
                }
            });
        }
        return have_leave;
    }

    // 开启定位服务
    protected void GpsTrack() {
        if (IsWorkTime()) {
            if (IsAskForLeave()) {
                SystemUtil.PrintLog(Log.INFO, "当天请假");
            } else {
                SystemUtil.PrintLog(Log.INFO, "后台定位任务");

                if (need_run) {
                    SystemUtil.OpenGPS(this);
                    SystemUtil.OpenWifi(this);
                    SystemUtil.OpenMobileData(this);
                }
                startLocation();
            }
        } else {
            SystemUtil.PrintLog(Log.INFO, "非工作时间段，忽略定位请求");
        }
    }

    private void startLocation() {
        // The application object runs the fix and calls onLocationComplete back with each result.
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.startLocation(onLocationComplete);
    }

    LocationService.OnLocationComplete onLocationComplete = new LocationService.OnLocationComplete() {
        @Override
        public void locationComplete(BaseLocation location) {
            if (location == null) {
                SystemUtil.PrintLog(100, "error: location=null");
                return;
            }
            // Exactly 0,0 is treated as no fix and dropped, like null, so this round ends without
            // setting LastLocationTime.
            if (location.getLongitude() == 0 && location.getLatitude() == 0) {
                SystemUtil.PrintLog(100, "error: location=0.0");
                return;
            }
            SystemUtil.PrintLog(100,
                    "Address=" + location.getAddress() + "  Longitude=" + location.getLongitude() + "   Latitude="
                            + location.getLatitude());

            // LocationTimes counts fixes in the current round. PreLocation holds the fix to
            // compare against, and after a round it keeps the last accepted point.
            LocationTimes++;
            if (PreLocation == null) {
                PreLocation = location;
                startLocation();
            } else {
                Double distance = PreLocation.distance(location);
                // A fix more than 100 away from PreLocation, as BaseLocation.distance measures it,
                // replaces PreLocation and asks for another. For example, fixes 2 to 4 each
                // jumping 150 keep retrying, and the fifth is accepted whatever its distance; a
                // null distance counts as agreement.
                if (distance != null && distance > 100 && LocationTimes < 5) {
                    PreLocation = location;
                    startLocation();
                } else {
                    LocationTimes = 0;
                    // The accepted fix becomes the comparison point for the next round, so that
                    // round's first fix is checked against it.
                    PreLocation.copy(location);
                    LastLocationTime = new Date();
                    SaveTrackCache(location);
                }
            }
        }
    };

    Integer LocationTimes = 0;
    BaseLocation PreLocation;

    // 批量提交位置信息
    public class UploadThread extends Thread {

        @Override
        public void run() {
            // Records are uploaded in cache order, and each success removes that record by its
            // "id". The first failure stops the loop, so that record and the ones after it stay
            // queued for the next drain.
            List<CloudJsonObject> list = CacheUtil.listCacheRecord(AttendanceService.this, "track_record");
            for (CloudJsonObject json : list) {
                CloudJsonObject result = UploadRecord(json);
                // The server signals success with an "id" field of 200.
                if (result.getInteger("id", 0) == 200) {
                    int id = json.getInt("id");
                    SystemUtil.PrintLog(Log.INFO, "轨迹上传成功");
                    CacheUtil.rmvCacheRecord(AttendanceService.this, "track_record", id);
                } else {
                    SystemUtil.PrintLog(Log.INFO, "轨迹上传失败" + result.toString());
                    SystemUtil.PrintGPSLog(9, "轨迹上传失败" + result.toString());
                    break;
                }
            }
        }
    }

    // 提交位置信息
    public CloudJsonObject UploadRecord(CloudJsonObject json) {
        Map<String, String> params = new HashMap<>();
        params.put("lat", json.getString("lat"));
        params.put("lng", json.getString("lng"));
        String provider = json.getString("provider");
        if (!TextUtils.isEmpty(provider)) {
            // Provider names map to codes: "lbs" to 3, "gps" to 1, and any other non-empty name to
            // 2. An empty or null provider is sent unchanged.
            if (TextUtils.equals("lbs", provider)) {
                provider = "3";
            } else if (TextUtils.equals("gps", provider)) {
                provider = "1";
            } else {
                provider = "2";
            }
        }
        params.put("provider", provider);
        // userpwd and attendance_type are the fields set in onStartCommand.
        String department_id = userpwd.getString("department_id", "");
        params.put("department_entity", department_id);
        params.put("battery", BaseApplication.self.getBattery());
        params.put("attendance_type", Integer.toString(attendance_type));
        params.put("punch_type", "1");
        params.put("review_state", "4");
        Date date = ConvertUtil.StringToDate(json.getString("modify_time"));
        // Delay in whole seconds between recording and upload: a point recorded at 10:00:00 and
        // sent at 10:02:30 gives 150.
        params.put("delay", String.valueOf((new Date().getTime() - date.getTime()) / 1000L));
        params.put("accuracy", json.getString("accuracy"));
        params.put("punch_time", json.getString("modify_time"));
        // The stored address, kept under "remark", fills both address and remark.
        params.put("address", json.getString("remark"));
        params.put("remark", json.getString("remark"));
        return AppAction.SubmitLoc(this, "CheckIn", params);
    }

    public void SaveTrackCache(BaseLocation location) {
        CloudJsonObject json = new CloudJsonObject();
        // Six decimal places with latitude first, for example "31.230416,121.473701".
        String gps = String.format("%.6f,%.6f", location.getLatitude(), location.getLongitude());
        if (TextUtils.isEmpty(gps)) SystemUtil.PrintGPSLog(9, "AttendanceService的SaveTrackCache方法执行,gps=null");
        json.put("gps_param", gps);
        json.put("lng", Double.toString(location.getLongitude()));
        json.put("lat", Double.toString(location.getLatitude()));
        if (TextUtils.isEmpty(location.getAddress()))
            SystemUtil.PrintGPSLog(9, "AttendanceService的SaveTrackCache方法执行,address=null");
        json.put("remark", location.getAddress());
        json.put("provider", location.getProvider());
        // Accuracy is truncated toward zero to a whole number, so 23.8 becomes "23".
        json.put("accuracy", String.valueOf(Double.valueOf(location.getAccuracy()).intValue()));
        // This is the local time of saving, not of the fix; UploadRecord derives the delay from
        // it.
        json.put("modify_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The point is queued first, so it is kept if the upload fails or is skipped.
        CacheUtil.addCacheRecord(this, "track_record", json);

        // Each save made with network access starts a new UploadThread, which sends the whole
        // queue, not just this point.
        if (SystemUtil.IsHaveInternet(this)) {
            UploadThread upload_thread = new UploadThread();
            upload_thread.start();
        } else {
            SystemUtil.PrintLog(Log.INFO, "ERROR: 无网络可用");
        }
    }


    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process call the service directly.
         */
        public AttendanceService getService() {
            return AttendanceService.this;
        }
    }

}
