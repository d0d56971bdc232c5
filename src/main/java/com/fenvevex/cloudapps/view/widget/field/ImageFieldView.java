/*
 * Holds a list of images for a form field, shown as thumbnails in inputView2, with their paths or
 * URLs kept in values. A tap either takes a photo with the camera or opens an ImagePicker,
 * depending on the field's select parameter. Camera photos are decoded and compressed on a
 * background thread, then passed to mHandler, which watermarks the file with the time and last
 * known address and adds it. Tapping a thumbnail opens a viewer, and a URL returned from it
 * removes that image.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.FileAction;
import com.fenvevex.cloudapps.entity.BaseLocation;
import com.fenvevex.cloudapps.page.dialog.ImageViewActivity;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.ImagePicker;

import java.io.File;
import java.util.Date;

public class ImageFieldView extends BaseFieldView {

    /**
     * Receives the background compression result and handles it on the Looper of the thread that
     * ran the constructor.
     */
    private Handler mHandler;

    public ImageFieldView(final BasePage page) {
        super(page);
        setSelectable();
        setActionIcon(R.drawable.icon_camera);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before any picker opens. For example, with a max of 3 and
                // three values, the tap only shows a toast.
                Integer max = field.getMax();
                if (max !=null
                        && values.size()>=max) {
                    Toast.makeText(ImageFieldView.this.page, ImageFieldView.this.field.getFieldName()+"图片数量不能超过" + max, 1500).show();
                } else {
                    // A field without a limit gets a max of 3 set on it, so later taps are capped
                    // at three images.
                    if (max == null) {
                        field.setMax(3);
                    }
                    String selectParam = getField().getSelectParam();
                    // Only the exact select parameter "photo" uses the camera. Anything else,
                    // including empty, uses the ImagePicker.
                    if (!TextUtils.isEmpty(selectParam) && TextUtils.equals("photo", selectParam)) {
                        // The photo name is built from a MMddHHmmss timestamp plus six random
                        // digits under the temp directory, which keeps names apart across taps.
                        final String filename = SystemUtil.BaseDir()+"temp/"+ConvertUtil.DataToString(new Date(), "MMddHHmmss")+ SystemUtil.RandomNumber(6)+".jpg";
                        Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent1.putExtra("orientation", 0);
                        intent1.putExtra("output", Uri.fromFile(new File(filename)));//输出文件的位置
                        // resultCode is not checked. A photo is taken to exist only if the output
                        // file is present and has a non-zero length.
                        page.startActivityForResult(intent1, new BasePage.OnActivityResult() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                if (filename!=null) {
                                    File tf = new File(filename);
                                    if (tf.exists() && tf.length()>0) {
                                        page.showProgress();
                                        // Decoding and compressing a full-size photo runs off the
                                        // calling thread. Its outcome reaches mHandler as message
                                        // 1 with the compressed path, or as -1 when comp returns
                                        // an empty path.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap image = BitmapFactory.decodeFile(filename);
                                                String pathUrl = SystemUtil.comp(image);
                                                if (!TextUtils.isEmpty(pathUrl)) {
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    msg.obj = pathUrl;
                                                    mHandler.sendMessage(msg);
                                                } else {
                                                    mHandler.sendEmptyMessage(-1);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });
                    } else {
                        ImagePicker picker = new ImagePicker(page);
                        picker.setOnPicker(new BasePicker.OnPicker() {
                            @Override
                            public void picker(String text, String value) {
                                // An empty picked value adds nothing.
                                if (!TextUtils.isEmpty(value)) {
                                    addValue(value);
                                }
                            }
                        });
                        picker.show();
                    }
                }
            }
        });

        // hideProgress runs for both outcomes, which matches the showProgress called before the
        // thread started.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                page.hideProgress();
                if (msg.what==1) {
                    String path = (String)msg.obj;
                    File file = new File(path);
                    // The watermark text is the current time as yyyy-MM-dd HH:mm followed by the
                    // address of BaseLocation's last location.
                    String watermark = ConvertUtil.DataToString(new Date(), "yyyy-MM-dd HH:mm");
                    BaseLocation location = BaseLocation.LastLocation();
                    SystemUtil.AddWaterMark(page, file, new String[]{watermark, location.getAddress()});
                    addValue(path);
                } else {
                    Toast.makeText(page, "图片处理失败", 1500).show();
                }
            }
        };
    }

    /**
     * Appends the parsed lists instead of replacing them, then adds a thumbnail for every entry in
     * texts and clears the hint.
     */
    @Override
    public void modValue(String text, String value) {
        modified = true;
        if (!TextUtils.isEmpty(text)) {
            this.texts.addAll(ConvertUtil.StringToList(text));
        }
        if (!TextUtils.isEmpty(value)) {
            this.values.addAll(ConvertUtil.StringToList(value));
        }

        for (String filename : texts) {
            addImage(filename);
        }
        ((TextView)input).setHint("");

    }

    /**
     * Unlike modValue, this does not set modified and parses text and value even when empty. It
     * also builds thumbnails from texts, not values.
     */
    @Override
    public void setValue(String text, String value) {
        this.texts.addAll(ConvertUtil.StringToList(text));
        this.values.addAll(ConvertUtil.StringToList(value));

        for (String filename : texts) {
            addImage(filename);
        }
        ((TextView) input).setHint("");
    }

    /**
     * The base class records the value first, then a thumbnail is appended. This keeps values and
     * the thumbnail views in the same order.
     */
    @Override
    public void addValue(String value) {
        super.addValue(value);
        addImage(value);
    }

    private void addImage(final String filename) {
        if (filename != null) {
            // Thumbnails are 150 by 200 raw pixels.
            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(150, 200);
            ImageView image = new ImageView(page.getApplicationContext());
            image.setLayoutParams(imageLp);
            if (filename.contains("http://")) {
                String url = filename;
                FileAction.loadImage(page.getApplicationContext(), image, url, R.drawable.logo160);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize is rounded down to a power of two, so 10 decodes at one eighth per
                // side. A 4000x3000 photo becomes 500x375.
                options.inSampleSize = 10;
                Bitmap bitmap = BitmapFactory.decodeFile(filename,options);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(page, ImageViewActivity.class);
                    intent.putExtra("title", "查看图片");
                    intent.putExtra("url", filename);
                    // The field id is the request code. The viewer can hand back a "url" extra,
                    // which removes that image if it is still in values.
                    page.startActivityForResult(intent, field.getId());
                    page.setOnActivityResult(new BasePage.OnActivityResult() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            if (data != null) {
                                String url = data.getStringExtra("url");
                                if (!TextUtils.isEmpty(url)) {
                                    if (values.contains(url)) {
                                        rmvImage(url);
                                    }
                                }
                            }
                        }
                    });
                }
            });
            this.inputView2.addView(image);
        }
    }

    /**
     * Relies on each value's index in values matching its thumbnail's index among inputView2's
     * children, so both lists shrink together. An unknown filename is ignored.
     */
    public void rmvImage(String filename) {
        int index = this.values.indexOf(filename);
        if (index != -1) {
            this.values.remove(index);
            this.inputView2.removeViewAt(index);
        }
    }

    /**
     * Starts the camera with the same file-naming scheme and returns the path. The caller reads
     * the file when its own activity result arrives.
     */
    public static String callCamera(Activity ctx, int requestCode) {
        String filename = SystemUtil.BaseDir() + "temp/" + ConvertUtil.DataToString(new Date(), "MMddHHmmss") + SystemUtil.RandomNumber(6)+".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filename)));
        ctx.startActivityForResult(intent, requestCode);
        return filename;
    }

}
