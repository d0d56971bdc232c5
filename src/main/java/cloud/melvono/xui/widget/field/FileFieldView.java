/*
 * Form field that holds a list of files, shown as a horizontal strip of tiles. Clicking the field
 * offers a camera or a local-file option, asks for the needed permissions through the page's
 * single permission callback, then starts the camera or a content chooser. activityResult turns
 * the returned URI or captured photo into a path and adds it with addValue. Each tile built by
 * addImage opens its file from a local cache, from its own path or after a download, and has a
 * delete button that removes the value, text and tile at one index. Worker threads report back
 * through handler.
 */
package cloud.melvono.xui.widget.field;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.action.thread.DownloadThread;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.util.DensityUtil;
import cloud.melvono.xui.util.FileUtil;
import cloud.melvono.xui.util.GetPathFromUri4kitkat;
import cloud.melvono.xui.util.ImageUtil;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.SelectPicker;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileFieldView extends ImageFieldView {

    /**
     * Row inside the horizontal scroll view, holding one tile per file in the same order as values
     * and texts, which rmvFile depends on.
     */
    private LinearLayout linearLayout;
    /**
     * The option last picked: 1 for camera, 2 for chooser, -1 before any choice. The permission
     * callback reads this instead of its requestcode argument.
     */
    private int myRequestCode = -1;
    /**
     * Kept so getFile can hand this field's callback back to the page after another field has
     * replaced page.result.
     */
    private AskPermissionUtil.PermissionCheck permissionCheck;

    public FileFieldView(BasePage page) {
        super(page);
        initView();
    }

    private void initView() {
        setSelectable();
        setActionIcon(R.drawable.btn_add);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With max set, a full field refuses more, e.g. max 3 with 3 files shows a toast.
                // With no max, the field's max is set to 5 before the first pick, so later clicks
                // are capped at 5.
                Integer max = field.getMax();
                if (max != null && values.size() >= max) {
                    Toast.makeText(page, field.getFieldName() + "数量不能超过" + max, Toast.LENGTH_LONG).show();
                } else {
                    if (max == null) {
                        field.setMax(5);
                    }
                    showPicker();
                }
            }
        });

        // Tiles go into linearLayout inside a HorizontalScrollView, so many files scroll sideways
        // instead of widening the field.
        HorizontalScrollView horizonView = new HorizontalScrollView(page);
        linearLayout = new LinearLayout(page);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizonView.addView(linearLayout);
        inputView2.addView(horizonView);
        SystemUtil.myLog("FileFieldView");
        // This replaces the page's single permission callback; each field sets its own callback
        // again before asking, and myRequestCode tells it whether to open the camera (1)
        // or the chooser (2).
        page.result = permissionCheck = new AskPermissionUtil.PermissionCheck() {
            @Override
            public void setComplete(boolean result, int requestcode) {
                SystemUtil.myLog("回调FileFieldView");
                if (result) {
                    if (myRequestCode == 1) {
                        // The photo path is made unique from a yyyyMMddHHmmss timestamp plus
                        // SystemUtil.RandomNumber(6) and kept in localPath, because the camera
                        // writes to this file and activityResult later reads it from there.
                        localPath = SystemUtil.BaseDir() + "temp/" + ConvertUtil.DataToString(new Date(), "yyyyMMddHHmmss") + SystemUtil.RandomNumber(6) + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(localPath)));
                        page.startActivityForResult(intent, activityResult);
                    } else if (myRequestCode == 2) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");//设置类型
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            page.startActivityForResult(Intent.createChooser(intent, "选择文件"), activityResult);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(page, "请安装文件管理器",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // On denial, a dialog page shows page.permission as the explanation.
                    page.startActivity(new Intent(page, DialogActivity.class).putExtra("title", "权限提醒").putExtra("content", page.permission));
                }
            }
        };
        page.ask = new AskPermissionUtil(page, page.result);
    }


    /**
     * Builds one tile (icon, delete badge, name) and appends it to the strip. For an http or https
     * path, the name is the last path part after filename=, e.g. ...?filename=docs/a.pdf gives
     * a.pdf; without filename= the name stays empty and no tile is added. Local paths use their
     * file name, and empty, . or .. names are rejected too.
     */
    @Override
    protected void addImage(final String filePath) {
        if (filePath == null) return;
        final String suffixName = FileUtil.getSuffixName(filePath);
        String fileNameStr = "";
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            int index = filePath.indexOf("filename=");
            if (index != -1) {
                fileNameStr = new File(filePath.substring(index + "filename=".length(), filePath.length())).getName();
            }
        } else {
            fileNameStr = new File(filePath).getName();
        }
        if (TextUtils.isEmpty(fileNameStr) || ".".equals(fileNameStr) || "..".equals(fileNameStr)) return;
        final String fileName = fileNameStr;
        // Each tile is 70dp wide with 5dp right padding, and its icon area is 50 by 60dp.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(DensityUtil.dip2px(page, 70), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(page);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(0, 0, DensityUtil.dip2px(page, 5), 0);

        FrameLayout frameLayout = new FrameLayout(page);

        final ImageView image = new ImageView(page.getApplicationContext());
        FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(DensityUtil.dip2px(page, 50), DensityUtil.dip2px(page, 60));
        imgLp.gravity = Gravity.CENTER;
        image.setLayoutParams(imgLp);
        image.setPadding(0, DensityUtil.dip2px(page, 10), 0, 0);

        final ImageView delImg = new ImageView(page);
        FrameLayout.LayoutParams delLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        delLp.gravity = Gravity.RIGHT;
        delImg.setLayoutParams(delLp);
        delImg.setImageResource(R.drawable.del_img);


        TextView textView = new TextView(page);
        textView.setText(fileName);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER);

        frameLayout.addView(image);
        frameLayout.addView(delImg);
        linearLayout.addView(frameLayout);

        linearLayout.addView(textView);
        linearLayout.setLayoutParams(imageLp);

        // Only the exact strings png, jpg and jpeg get a Glide thumbnail, loaded from the URL or
        // the local file, with the file icon as placeholder and on error. Other suffixes get a
        // static icon from FileUtil.showFileImg.
        if ("png".equals(suffixName) || "jpg".equals(suffixName) || "jpeg".equals(suffixName)) {
            if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
                Glide.with(page).load(filePath).placeholder(R.drawable.file_pic)
                        .error(R.drawable.file_pic).into(image);
            } else {
                Glide.with(page).load(new File(filePath)).placeholder(R.drawable.file_pic)
                        .error(R.drawable.file_pic).into(image);
            }
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            image.setImageResource(FileUtil.showFileImg(suffixName));
        }
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening tries, in order, a cached copy under BaseDir()/file/ with the tile's
                // name, then filePath itself when it is a non-empty local file, and only then
                // downloads filePath into that cache file. An unsupported format is reported
                // through handler as a toast.
                SystemUtil.checkFile(SystemUtil.BaseDir() + "file/");
                final File file = new File(SystemUtil.BaseDir() + "file/" + fileName);
                if (file.exists() && file.length() > 0) {
                    if (!FileUtil.openFile(page, file.getPath())) {
                        Message message = new Message();
                        message.obj = "暂时不支持打开此格式的文件";
                        handler.sendMessage(message);
                    }
                } else if (new File(filePath).exists() && new File(filePath).length() > 0) {
                    if (!FileUtil.openFile(page, filePath)) {
                        Message message = new Message();
                        message.obj = "暂时不支持打开此格式的文件";
                        handler.sendMessage(message);
                    }
                } else {
                    page.showProgress();
                    downloadFile(filePath, file, new DownloadThread.OnDownloadProgress() {
                        @Override
                        public void onProgress(MessageEntity.State state, int percent) {
                            // Progress is hidden on the first callback, whatever its state. The
                            // file is opened only on SUCCESS, while the FAIL toast comes from
                            // downloadFile.
                            page.hideProgress();
                            if (state == MessageEntity.State.SUCCESS) {
                                if (!FileUtil.openFile(page, file.getPath())) {
                                    Message message = new Message();
                                    message.obj = "暂时不支持打开此格式的文件";
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    });
                }
            }
        });

        delImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(page);
                dialog.setTitle("删除提示");
                dialog.setMessage("确认删除该" + field.getFieldName() + "?");
                dialog.setPositiveButton(LocaleUtil.TransWord(page, "YES", "确认"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rmvFile(filePath);
                            }
                        });
                dialog.setNegativeButton(LocaleUtil.TransWord(page, "NO", "取消"), null);
                dialog.create();
                dialog.show();

            }
        });

        // The delete badge shows only when filePath is one of the field's values.
        if (!TextUtils.isEmpty(filePath) && values.contains(filePath)) {
            delImg.setVisibility(View.VISIBLE);
        } else {
            delImg.setVisibility(View.GONE);
        }
        // this.linearLayout is the strip; the local linearLayout declared above shadows it and is
        // the tile being added.
        this.linearLayout.addView(linearLayout);
    }


    /**
     * Offers two items whose ids, 1 and 2, are what getFile matches on to choose the camera or the
     * chooser.
     */
    private void showPicker() {
        final SelectPicker picker = new SelectPicker(page, "");
        List<BaseListItem> items = new ArrayList<>();
        BaseListItem item = new BaseListItem();
        item.setId("1");
        item.setTitle("拍照");
        items.add(item);
        BaseListItem itemFile = new BaseListItem();
        itemFile.setId("2");
        itemFile.setTitle("选择本地文件");
        items.add(itemFile);
        if (items != null && items.size() > 0) {
            picker.setItemList(items);
            picker.setOnPicker(new BasePicker.OnPicker() {
                @Override
                public void picker(String text, String value) {
                    getFile(value);
                }
            });
            picker.show();
        }
    }

    /**
     * Records the choice in myRequestCode, points the page's callback and AskPermissionUtil back
     * at this field, then requests two permissions with request code 21: PERMISSION_NAME entries 5
     * and 4 for the camera, and entries 3 and 4 for the chooser. Any other value does nothing.
     */
    protected void getFile(String value) {
        if (TextUtils.equals("1", value)) {
            myRequestCode = 1;
            page.result = permissionCheck;
            page.ask = new AskPermissionUtil(page, permissionCheck);
            String[] photo_permissions = {AskPermissionUtil.PERMISSION_NAME[5], AskPermissionUtil.PERMISSION_NAME[4]};
            page.ask.requestMultiplePermission(photo_permissions, 21);
        } else if (TextUtils.equals("2", value)) {
            myRequestCode = 2;
            page.result = permissionCheck;
            page.ask = new AskPermissionUtil(page, permissionCheck);
            String[] photo_permissions = {AskPermissionUtil.PERMISSION_NAME[3], AskPermissionUtil.PERMISSION_NAME[4]};
            page.ask.requestMultiplePermission(photo_permissions, 21);
        }
    }


    /**
     * Path of the pending camera photo. It is later replaced by the compressed copy, or set to
     * null when compression fails; it is written on a worker thread and read by handler.
     */
    private String localPath;
    /**
     * A message with what 1 adds localPath as a value, and what -1 reports a failed image. Any
     * other message, including the text messages sent with the default what of 0, shows msg.obj as
     * a toast. Every message first hides the progress indicator.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            page.hideProgress();
            if (msg.what == 1) {
                addValue(localPath);
            } else if (msg.what == -1) {
                Toast.makeText(page, "图片处理失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(page, "" + msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * values, texts and the strip's children are removed at the same index, so the three must stay
     * parallel. A path not in values changes nothing.
     */
    private void rmvFile(String filename) {
        int index = values.indexOf(filename);
        if (index != -1) {
            values.remove(index);
            texts.remove(index);
            linearLayout.removeViewAt(index);
        }
    }

    /**
     * Runs the download on its own DownloadThread. A FAIL state also posts a toast through
     * handler, and every state is passed on to onProgress.
     */
    public void downloadFile(String url, final File localFile, final DownloadThread.OnDownloadProgress onProgress) {
        DownloadThread downloadThread = new DownloadThread(url, localFile, new DownloadThread.OnDownloadProgress() {
            @Override
            public void onProgress(MessageEntity.State state, int progress) {
                if (state == MessageEntity.State.FAIL) {
                    Message message = new Message();
                    message.obj = "未能找到文件或没有存储权限";
                    handler.sendMessage(message);
                }
                onProgress.onProgress(state, progress);

            }
        });
        downloadThread.start();
    }


    /**
     * A result carrying a data URI is a chosen file. Otherwise it is treated as a camera result
     * and read from localPath, and goes on only when that file exists and is not empty.
     */
    BasePage.OnActivityResult activityResult = new BasePage.OnActivityResult() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                getFileByUri(uri);
            } else if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists() && file.length() > 0) {
                    page.showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Decoding and compression run on a worker thread. localPath is
                            // updated before the message is sent, so handler adds the compressed
                            // path, not the raw photo.
                            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                            String path = ImageUtil.comp(bitmap);
                            if (!TextUtils.isEmpty(path)) {
                                localPath = path;
                                handler.sendEmptyMessage(1);
                            } else {
                                localPath = null;
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }).start();
                }
            }
        }
    };


    /**
     * Resolves the URI to a file path and adds it only when the file exists and is at most 4 *
     * 1024 * 1024 = 4194304 bytes; e.g. a 5,000,000-byte file is refused with a toast.
     */
    protected void getFileByUri(Uri uri) {
        String path = GetPathFromUri4kitkat.getPath(page, uri);
        if (path == null) {
            Toast.makeText(page, "文件获取失败", Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(path);
            if (file != null && file.exists()) {
                if (file.length() > 4 * 1024 * 1024) {
                    Toast.makeText(page, "文件太大", Toast.LENGTH_SHORT).show();
                } else {
                    addValue(file.getPath());
                }
            } else {
                Toast.makeText(page, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
