/*
 * Runs an attendance check-in screen on a map page. The two bottom buttons set a clock-in or
 * clock-out tag and call submit. For attendance types 3 and 5, submit first needs a camera photo,
 * which onActivityResult compresses on a worker thread. upload then watermarks and sends the
 * photo, storing the returned key in the shared entity map. The main-thread handler then fills in
 * the punch fields from the current location and posts either a punch_record form or a CheckIn
 * request. A rejected punch goes to NoticeToPhoto, which asks for a reason, shows a message, or
 * offers a make-up form or a new photo.
 */
package cloud.melvono.page.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.FileAction;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.EventBean;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.page.MapPage;
import cloud.melvono.xui.util.ImageUtil;
import cloud.melvono.xui.util.UploadUtil;
import cloud.melvono.xui.widget.button.BottomButton;
import cloud.melvono.xui.widget.field.ImageFieldView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignPage extends MapPage {

    /**
     * Stays 0 until a button is pressed; then it is 1 for clock-in or 2 for clock-out, and the
     * handler sends it as the "tag" field.
     */
    private Integer attendanceTag = 0;
    /**
     * The start value is replaced in onCreate by the stored "attendance_type", which defaults to
     * 1; types 3 and 5 force a photo and use the punch_record form path.
     */
    private Integer attendanceType = 2;

    /**
     * Path of the camera photo; callCamera sets it, and onActivityResult replaces it with the
     * compressed file's path or sets it to null when compression fails or no photo was taken.
     */
    private String imageFile;
    private Handler handler;
    private TableEntity table;
    /**
     * Shared request fields, filled step by step and reused by every submission on this page; once
     * "images" is set, upload does not send the photo again.
     */
    private Map<String, String> entity = new HashMap<String, String>();
    /**
     * The "userpwd" preferences file holds "attendance_type"; NoticeToPhoto reads
     * "abnormal_handle" from the same file.
     */
    SharedPreferences userpwd;
    /**
     * Holds this activity as the dialog context used by failDailog.
     */
    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page=this;
        // Permission callback: requestCode 1 is the request made in onCreate and only shows the
        // inherited permission text when it is denied. Any other code, such as 21 from OpenCamera,
        // opens the camera when granted. When denied, it shows the permission text, or a default
        // camera/storage message if that text is empty.
        result=new AskPermissionUtil.PermissionCheck() {
            @Override
            public void setComplete(boolean isGrant,int requestCode) {
                SystemUtil.myLog("回调SignPage");
                if(requestCode==1){
                    if(!isGrant){
                        startActivity(new Intent(SignPage.this, DialogActivity.class)
                                .putExtra("title","权限提醒")
                                .putExtra("content",permission));
                    }
                }else{

                    if(isGrant){
                        // Request code 1 starts the camera, and the returned path is where the
                        // photo is expected, so onActivityResult can check that file afterwards.
                        imageFile=ImageFieldView.callCamera(SignPage.this,1); //跳转系统相机
                    }else{
                        if(TextUtils.isEmpty(permission)){
                            startActivity(new Intent(SignPage.this, DialogActivity.class)
                                    .putExtra("title","权限提醒")
                                    .putExtra("content","无法获取《相机权限》或《存储权限》，请自行到手机《设置》或《应用管理》中的《权限管理》中打开"));
                        }else{
                            startActivity(new Intent(SignPage.this, DialogActivity.class)
                                    .putExtra("title","权限提醒")
                                    .putExtra("content",permission));
                        }

                    }
                }
            }
        };
        ask=new AskPermissionUtil(this,result);
        // The first permission request at page start uses code 1, so the callback only reports a
        // denial and does not open the camera.
        ask.requestSinglePermission(1);

        setTitle("考勤签到");
        userpwd = getSharedPreferences("userpwd", Context.MODE_PRIVATE);
        attendanceType = userpwd.getInt("attendance_type", 1);
        initBottomBar();

        AppAction.loadTable(SignPage.this, "punch_record", new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity table) {
                SignPage.this.table = table;
            }
        });

        // Created without a Looper, so it runs on the thread that ran onCreate; the worker threads
        // post here to reach the UI. Message -1 means compression failed, 1 means a photo is ready
        // for upload, and 2 means the upload step is done so the punch can be submitted.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    hideProgress();
                    alertDialog("图片处理失败");
                } else if (msg.what == 1) {
                    // location comes from the map page; when it is null the remark records the
                    // failure text, and the submission in the what == 2 branch below reports
                    // "定位失败！" instead of posting.
                    if (location != null) {
                        entity.put("remark", location.getAddress());
                    } else {
                        entity.put("remark", "定位失败 ");
                    }
                    upload();
                } else if (msg.what == 2) {
                    // Photo-forced types post an "Add" form on punch_record with punch_type 1 and
                    // review_state 4; all other types go to the CheckIn action with a different
                    // field set.
                    if (attendanceType == 3 || attendanceType == 5) {
                        showProgress();
                        entity.put("tag", attendanceTag.toString());
                        entity.put("punch_type", "1");
                        entity.put("attendanceType", attendanceType.toString());
                        entity.put("review_state", "4");

                        if (location != null) {
                            if (TextUtils.isEmpty(location.getAddress())) {
                                SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,address=null");
                            }
                            String gps = String.format("%.6f,%.6f",
                                    location.getLatitude(), location.getLongitude());
                            if (TextUtils.isEmpty(gps)) {
                                SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,gps=null");

                            }
                            entity.put("remark", location.getAddress());
                            // The order here is longitude, latitude, then address, the reverse of
                            // the gps string above; for example lng 116.4 and lat 39.9 give
                            // "116.4,39.9,<address>".
                            entity.put("gps_params", location.getLongitude() + "," + location.getLatitude() + "," + location.getAddress());
                            AppAction.SubmitForm(SignPage.this, "Add", "punch_record", entity,
                                    new HttpRequest.OnHttpResponse() {

                                        @Override
                                        public void httpResponse(CloudJsonObject result) {
                                            // id 200 is success: the photo is queued in the upload
                                            // cache under the server key from "images" and the
                                            // background upload starts; any other result goes to
                                            // NoticeToPhoto with type 1, so a retry uses this form
                                            // path again.
                                            if (result.getInt("id") == 200) {
                                                if (imageFile != null) {
                                                    FormFile formFile = new FormFile(imageFile);
                                                    formFile.setKeyName(entity.get("images"));
                                                    CacheUtil.addCacheFile(SignPage.this, formFile);
                                                    UploadUtil.StartUploadCache(SignPage.this);
                                                }
                                                alertDialog("签到成功", true);
                                            } else {
                                                NoticeToPhoto(result, 1);
                                            }
                                            hideProgress();
                                        }
                                    });
                        } else {
                            hideProgress();
                            alertDialog("定位失败！");
                        } //end location!=null
                    } else {
                        entity.put("tag", attendanceTag.toString());
                        // This path always sends "1", whatever the stored attendance type is.
                        entity.put("attendance_type", "1");
                        if (location != null) {
                            if (TextUtils.isEmpty(location.getAddress())) {
                                SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,address=null");
                            }
                            String gps = String.format("%.6f,%.6f", location.getLatitude(), location.getLongitude());
                            if (TextUtils.isEmpty(gps)) {
                                SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,gps=null");
                            }
                            entity.put("lat", String.valueOf(location.getLatitude()));
                            entity.put("lng", String.valueOf(location.getLongitude()));
                            entity.put("delay", "5");
                            Double accuracy = Double.valueOf(location.getAccuracy());
                            // The accuracy is cut toward zero by intValue, so 23.8 becomes "23".
                            entity.put("accuracy", String.valueOf(accuracy.intValue()) );
                            // Maps "lbs" to "3", "gps" to "1" and any other non-empty provider to
                            // "2"; a null or empty provider is put into the map unchanged.
                            String provider = location.getProvider();
                            if (!TextUtils.isEmpty(provider)) {
                                if (TextUtils.equals("lbs", provider)) {
                                    provider = "3";
                                } else if (TextUtils.equals("gps", provider)) {
                                    provider = "1";
                                } else {
                                    provider = "2";
                                }
                            }
                            entity.put("provider", provider);
                            entity.put("battery",BaseApplication.self.getBattery());
                            AppAction.SubmitForm2(SignPage.this, "CheckIn", entity,
                                    new HttpRequest.OnHttpResponse() {
                                        @Override
                                        public void httpResponse(CloudJsonObject result) {
                                            if (result.getInt("id") == 200) {
                                                if (imageFile != null) {
                                                    FormFile formFile = new FormFile(imageFile);
                                                    formFile.setKeyName(entity.get("images"));
                                                    CacheUtil.addCacheFile(SignPage.this, formFile);
                                                    UploadUtil.StartUploadCache(SignPage.this);
                                                }
                                                alertDialog("签到成功", true);
                                            } else {
                                                // Type 2 makes a later reason-dialog retry use the
                                                // CheckIn action.
                                                NoticeToPhoto(result, 2);
                                            }
                                            hideProgress();
                                        }
                                    });// end SubmitForm2
                        } else {
                            hideProgress();
                            alertDialog("定位失败！");
                        }
                    } //end attendanceType== 3 || attendanceType ==5
                }
            }
        };
    }

    /**
     * 这里是设置底部按钮的配置信息
     */
    private void initBottomBar() {
        // Each button only sets attendanceTag before calling submit; the tag is read later, when
        // the handler builds the fields.
        BottomButton btnArrive = new BottomButton(this, "上班签到");
        btnArrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceTag = 1;
                submit();
            }
        });
        getBottomBar().addButton(btnArrive);
        BottomButton btnLeave = new BottomButton(this, "下班签到");
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceTag = 2;
                submit();
            }
        });
        getBottomBar().addButton(btnLeave);
    }

    /**
     * Asks for two entries of AskPermissionUtil.PERMISSION_NAME with code 21; because the code is
     * not 1, a grant in the callback opens the camera.
     */
    private void OpenCamera() {
        String[] permissions = new String[2];
        permissions[0]=AskPermissionUtil.PERMISSION_NAME[4];
        permissions[1]=AskPermissionUtil.PERMISSION_NAME[5];
        ask.requestMultiplePermission(permissions,21);
    }

    /**
     * Builds a menu of event titles under the server's cause text. Type 6 opens a new punch_record
     * add form for a make-up punch, and type 7 retakes the photo. Any exception while building or
     * showing the dialog is caught and dropped.
     */
    private void failDailog(final List<EventBean> eventList, String cause) {
        try {
            //add an alert dialog
            new AlertDialog.Builder(page).setTitle(cause)
                    .setItems(EventBean.getTitles(eventList), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EventBean action = eventList.get(which);
                            if (action.getType() == 6) {//可以补签
                                Intent intent = new Intent(SignPage.this, AppFormPage.class);
                                intent.putExtra("cloud", "punch_record[add]");
                                intent.putExtra("op", "Add");
                                startActivity(intent);
                            } else if (action.getType() == 7) {
                                OpenCamera();
                            }
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    /**
     * abnormal_handle 0 offers both the make-up and photo events, 1 only the photo, 2 only the
     * make-up, and any other value an empty list. type records which submit path a reason retry
     * should use.
     */
    private void NoticeToPhoto(CloudJsonObject result, final int type) {
        List<EventBean> eventList = new ArrayList<EventBean>();
        Integer abnormal_handle = getSharedPreferences("userpwd", Context.MODE_PRIVATE).getInt("abnormal_handle", 0);
        if (abnormal_handle == 0) {
            eventList.add(new EventBean(6));
            eventList.add(new EventBean(7));
        } else if (abnormal_handle == 1) {
            eventList.add(new EventBean(7));
        } else if (abnormal_handle == 2) {
            eventList.add(new EventBean(6));
        }
        String popup_type = "";
        // When "params" is missing, popup_type stays empty and the code falls through to the
        // failure menu.
        final CloudJsonObject object = result.getJSONObject("params");
        if (object != null) {
            popup_type = object.getString("popup_type");
        }
        // Code 300 with popup_type "2" asks for a reason and resubmits, and "3" only shows the
        // remark; every other case, including unknown popup types, shows the failure menu.
        if (result.getInt("id") == 300 && "2".equals(popup_type)) {//填写原因后继续提交
            showDialog(this, "签到提示", result.getString("remark"), "继续提交", "不提交",
                    popup_type, type);
        } else if (result.getInt("id") == 300 && "3".equals(popup_type)) {//提示错误信息
            alertDialog(result.optString("remark"));
        } else {
            failDailog(eventList, result.getString("remark"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked; a photo is judged only by whether the expected
        // file exists and is non-empty, so a cancelled camera ends in the "retake" prompt.
        if (imageFile != null) {
            showProgress();
            File file = new File(imageFile);
            if (file.exists() && file.length() > 0) {
                // Decoding and compression run off the main thread, and the result is passed back
                // by message 1 or -1.
                new Thread() {
                    public void run() {
                        Bitmap image = BitmapFactory.decodeFile(imageFile);
                        String pathUrl = ImageUtil.comp(image);
                        if (!TextUtils.isEmpty(pathUrl)) {
                            // Written on the worker thread; the handler reads it only after the
                            // message arrives.
                            imageFile = pathUrl;
                            handler.sendEmptyMessage(1);
                        } else {
                            imageFile = null;
                            handler.sendEmptyMessage(-1);

                        }
                    }
                }.start();
            } else {
                hideProgress();
                alertDialog("您还未拍照，请重新签到");
                imageFile = null;
            }
        }
    }

    private void submit() {
        SystemUtil.PrintLog(Log.INFO,"打卡方式"+attendanceType);
        // With no photo yet, types 3 and 5 open the camera, and submission goes on from
        // onActivityResult through message 1; otherwise upload is called at once.
        if (attendanceType == 3 || attendanceType == 5) {// 强制拍照
            if (imageFile == null) {
                OpenCamera();
            } else {
                upload();
            }
        } else {
            upload();
        }
    }

    /**
     * Shows progress. It uploads the photo only when there is one and no key is stored yet. The
     * worker adds a watermark with an empty mark list and sends the file with a blocking
     * FileAction.AddFile call. Message 2 is always sent afterwards, so a failed upload still
     * submits the punch, only without "images".
     */
    private void upload() {
        showProgress();
        if (imageFile != null && entity.get("images") == null) {
            new Thread() {
                @Override
                public void run() {
                    File file = new File(imageFile);
                    List<String> markList = new ArrayList<String>();
                    ImageUtil.AddWaterMark(SignPage.this, file, markList);
                    CloudJsonObject result = FileAction.AddFile(SignPage.this, "punch_record", file);
                    if (result.getInt("id") == 200) {
                        // The server key of the uploaded file is kept in "images" and later used
                        // as the cache file's key name after a successful punch.
                        entity.put("images", result.getJSONObject("params").getString("key_name"));
                    }
                    Message msg = new Message();
                    msg.what = 2;// 告诉主线程，TA可以验证了
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            // Even without an upload, the submission goes through the handler, so it runs on the
            // main thread after the current call returns.
            Message m = new Message();
            m.what = 2;
            handler.sendMessage(m);
        }
    }

    /**
     * 签到提示，填写原因后继续提交
     *
     * @param context       Activity上下文
     * @param title         Dialog的标题
     * @param message       Dialog里的消息
     * @param positive      确定
     * @param negative      取消
     * @param popup_type    弹窗类型
     * @param type          type=1 表单签到  type=2签到
     */
    private void showDialog(Context context, String title, String message, String positive, String negative, final String popup_type, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        final EditText et_reason = new EditText(context);
        builder.setView(et_reason);
        et_reason.setInputType(InputType.TYPE_CLASS_TEXT);
        et_reason.setHint("请输入原因");
        // Saves popup_type and the trimmed reason into entity, then resubmits with next_state=2
        // added to the target; the response is handled like the first submission, so another
        // rejection can open this dialog again.
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard(et_reason);
                entity.put("popup_type", popup_type);
                entity.put("reason", et_reason.getText().toString().trim());
                if (type == 1) {
                    // Unlike the first form submission, this one targets "punch_record[addf]" with
                    // the extra next_state parameter.
                    AppAction.SubmitForm(SignPage.this, "Add", "punch_record[addf]&next_state=2", entity,
                            new HttpRequest.OnHttpResponse() {
                                @Override
                                public void httpResponse(CloudJsonObject result) {
                                    if (result.getInt("id") == 200) {
                                        if (imageFile != null) {
                                            FormFile formFile = new FormFile(imageFile);
                                            formFile.setKeyName(entity.get("images"));
                                            CacheUtil.addCacheFile(SignPage.this, formFile);
                                            UploadUtil.StartUploadCache(SignPage.this);
                                        }
                                        alertDialog("签到成功", true);
                                    } else {
                                        NoticeToPhoto(result, 1);
                                    }
                                    hideProgress();
                                }
                            });
                } else if (type == 2) {
                    AppAction.SubmitForm2(SignPage.this, "CheckIn&next_state=2", entity,
                            new HttpRequest.OnHttpResponse() {
                                @Override
                                public void httpResponse(CloudJsonObject result) {
                                    if (result.getInt("id") == 200) {
                                        if (imageFile != null) {
                                            FormFile formFile = new FormFile(imageFile);
                                            formFile.setKeyName(entity.get("images"));
                                            CacheUtil.addCacheFile(SignPage.this, formFile);
                                            UploadUtil.StartUploadCache(SignPage.this);
                                        }
                                        alertDialog("签到成功", true);
                                    } else {
                                        NoticeToPhoto(result, 2);
                                    }
                                    hideProgress();
                                }
                            });
                }
            }
        });
        // Declining finishes the whole activity, so the collected entity and photo path are
        // dropped without a punch.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard(et_reason);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the EditText's window token to close the soft keyboard before the dialog goes away.
     */
    protected void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }


}
