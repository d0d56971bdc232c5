/*
 * Offers a three-row menu for getting an image: pick from the gallery, take a photo, or cancel.
 * Both image paths end in handleImage, which checks that the file exists and is non-empty, shows
 * progress and compresses the bitmap on a new thread. The worker stores the compressed path in
 * pathUrl and posts 1 on success or -1 on failure to the handler. The handler hides progress and
 * then either sets the value and submits or shows a failure toast.
 */
package cloud.melvono.xui.widget.picker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.FileUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.util.ImageUtil;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagePicker extends BasePicker {

    /**
     * The handler belongs to this picker, so messages from its thread reach this instance.
     */
    private Handler mhandler;

    /**
     * Row order matters: the click listener switches on position, so index 0 is the gallery, 1 the
     * camera and 2 cancel.
     */
    private List<BaseListItem> itemList;

    /**
     * Written by the worker thread before it sends its message, then read by the handler when it
     * builds the value.
     */
    private String pathUrl;

    public ImagePicker(BasePage page) {
        super(page, null);

        SimpleAdapter adapter = new SimpleAdapter(page);
        ListView listView = new ListView(page, adapter);
        listView.hideSearchLayout();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        this.addView(listView);

        final BaseListItem item1 = new BaseListItem();
        item1.setTitle("相册");
        final BaseListItem item2 = new BaseListItem();
        item2.setTitle("拍照");
        final BaseListItem item3 = new BaseListItem();
        item3.setTitle("取消");
        itemList = new ArrayList<BaseListItem>();
        itemList.add(item1);
        itemList.add(item2);
        itemList.add(item3);

        listView.bindData(itemList, listener);

        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                page.hideProgress();
                if (msg.what == 1) {
                    // The first part of the value is the message code as text, so a success always
                    // yields "1" together with the compressed path.
                    setValue(msg.what + "", pathUrl);
                    summit();
                } else {
                    Toast.makeText(page, "图片处理失败", Toast.LENGTH_SHORT).show();
                }

            }

        };
    }


    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_PICK);//打开相册
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    page.startActivityForResult(intent, 0);
                    page.setOnActivityResult(new BasePage.OnActivityResult() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // A cancelled pick with no data does nothing. The chosen content Uri
                            // is turned into a file path by FileUtil.getPath before handling.
                            if (data != null) {
                                String filename = FileUtil.getPath(page, data.getData());
                                handleImage(filename);
                            }
                        }
                    });
                    break;
                case 1:
                    // checkFile is run on the temp directory under SystemUtil.BaseDir before the
                    // camera is told to write there.
                    String dir = SystemUtil.BaseDir() + "temp/";
                    SystemUtil.checkFile(dir);
                    // The name is the current time as MMddHHmmss, then RandomNumber(6), then .jpg;
                    // a photo taken on 15 March at 14:30:05 starts with 0315143005.
                    final String filename = dir + ConvertUtil.DataToString(new Date(), "MMddHHmmss") + SystemUtil.RandomNumber(6) + ".jpg";
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//打开照相机
                    Uri uri = Uri.fromFile(new File(filename));
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The result code and data are ignored; whether a photo was taken is judged
                    // only by the file check in handleImage.
                    page.startActivityForResult(intent1, new BasePage.OnActivityResult() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            handleImage(filename);
                        }
                    });
                    break;
                case 2:
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    private void handleImage(final String fileName) {
        if (fileName != null) {
            final File file = new File(fileName);
            // A missing or zero-length file returns quietly, without showing progress or sending a
            // message.
            if (file.exists() && file.length() > 0) {
                page.showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding and compression run off the calling thread, and only the
                        // handler touches the page afterwards.
                        Bitmap image = BitmapFactory.decodeFile(fileName);
                        pathUrl = ImageUtil.comp(image);
                        // A null or empty path from ImageUtil.comp counts as failure and sends -1.
                        if (!TextUtils.isEmpty(pathUrl)) {
                            mhandler.sendEmptyMessage(1);
                        } else {
                            mhandler.sendEmptyMessage(-1);
                        }
                    }
                }).start();
            }
        }
    }


}
