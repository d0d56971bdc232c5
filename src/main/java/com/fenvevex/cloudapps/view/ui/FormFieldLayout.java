/*
 * Wraps one form field's title view, value view and enclosing layout so the form can read and
 * write the field and, for image fields, manage a row of attached pictures. The caller builds it
 * with the table, field and layout, then supplies the views through setTitleView and setValueView;
 * getText, setFieldFocus, setFieldHint and the image methods use them with no null check. value
 * holds what is stored and text what is displayed. values lists image paths in the same order as
 * the thumbnails, which rmvImageView relies on.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;
import com.fenvevex.cloudapps.view.ImageViewActivity;
import com.fenvevex.cloudapps.view.WebviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合字段的控件显示
 */
public class FormFieldLayout {
    private FieldEntity     field;
    private TableEntity     table;
    private TextView        titleView;
    private View            valueView;
    private LinearLayout    layout;                                          //整个控件项所在布局
    private String          value    = "";                                   //表示实际的值
    private String          text     = "";                                   //表示界面显示的文本
    /**
     * Unboxed in AddImageListener, so it must be non-null when an image field is constructed.
     */
    private Boolean         readonly;
    private PageFormActivity             context;
    /**
     * Image paths or URLs; entry i matches the i-th child of the value view.
     */
    private List<String>    values   = new ArrayList<String>();

    public FormFieldLayout(TableEntity table, FieldEntity field, LinearLayout layout,
                           PageFormActivity context, Boolean readonly) {
        this.table = table;
        this.field = field;
        this.context = context;
        this.layout = layout;
        this.readonly = readonly;
        // The listeners are attached only here and use the readonly value passed now; a later
        // setReadonly does not add or remove them.
        if (field.getDataType().equals("image")) {
            AddImageListener();
        }
    }

    /**
     * 获取当前显示的内容
     * 可能是编辑文本框或者文本控件
     * @return
     */
    public String getText() {
        String s;
        // Compares exact classes, so a subclass of EditText takes the other branch.
        if (valueView.getClass() == EditText.class) {          //如果是编辑框控件
            EditText edit = (EditText) valueView;
            s = edit.getText().toString();
        } else {
            // A date field is read from its TextView; any other non-edit view returns the last
            // text given to setFieldValue, which is "" until then.
            if (field.getDataType().equals("date")) { //日期控件数据获取
                TextView text = (TextView) valueView;
                s = text.getText().toString();
            } else {
                s = text;//其他类型控件数据获取
            }
        }
        return s;
    }

    /**
     * 设置控件显示内容
     * 一个参数的时候，显示和实际为同一个值
     * @param text
     */
    public void setFieldValue(String text) {
        // Null text is ignored, leaving value and text as they were.
        if (text != null) {
            setFieldValue(text, null);
        }
    }

    /**
     * 设置两项参数，一般为数据库字段第二项参数
     * @param text
     * @param value
     */
    public void setFieldValue(String text, String value) {
        // With no value view yet the display update is skipped, but value and text are still
        // stored below.
        if (valueView != null) {
            // Exact class match: an EditText, though a TextView subclass, fails this test and is
            // handled in the next branch.
            if (valueView.getClass() == TextView.class) {         //文本控件赋值
                ((TextView) valueView).setText(text);
            } else {
                if (valueView.getClass() == EditText.class) {     //编辑框控件赋值
                    EditText edit = (EditText) valueView;
                    // Writing only when the text differs avoids moving the cursor and firing text
                    // watchers for an identical string.
                    if (!edit.getText().toString().equals(text)) {
                        edit.setText(text);
                    }
                }
            }
        }
        // Example: setFieldValue("Beijing", "12") displays Beijing and stores 12;
        // setFieldValue("Beijing") stores Beijing as both.
        if (value != null) {
            this.value = value;
        } else {
            this.value = text;
        }
        this.text = text;
    }

    /**
     * 获取焦点事件
     */
    public void setFieldFocus() {
        // Views other than EditText are left unchanged.
        if (valueView.getClass() == EditText.class) {
            EditText edit = (EditText) valueView;
            edit.requestFocus();
            edit.setFocusable(true);
        }
    }

    /**
     * 添加图片呈现到界面
     * @param filename 图片位置路径
     */
    public void addImageView(final String filename) {
        // For image fields the value view must be a LinearLayout; each thumbnail is appended to it
        // as a child.
        LinearLayout valueView = (LinearLayout) this.valueView;
        // These sizes are raw pixels, not dp.
        LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(120, 160);
        ImageView image = new ImageView(context);
        image.setLayoutParams(image_lp);
        // Server paths get &preview=true appended with & rather than ?, then load through
        // CloudUtil.
        if (filename.contains("http://")) { //显示服务器的文件
            String url = filename + "&preview=true";
            CloudUtil.LoadImage(context, image, url, null);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory rounds the sample size down to a power of two, so a 3000x4000 photo
            // decodes at 1/8, giving 375x500.
            options.inSampleSize = 10;
            Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
            image.setImageBitmap(bitmap);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("title", "查看图片");
                intent.putExtra("url", filename);
                // The field id serves as the request code so the activity can route the result
                // back to this field.
                context.startActivityForResult(intent, field.getId());
            }
        });
        // Adding to values and to the layout together keeps values index i pointing at child i.
        values.add(filename);
        valueView.addView(image);
    }

    /**
     * 从布局中移除图片并删除文件
     * @param filename
     */
    public void rmvImageView(String filename) {
        // indexOf finds the first match, so with a duplicate path only the first thumbnail is
        // removed.
        int index = values.indexOf(filename);
        if (index != -1) {
            values.remove(index);
            LinearLayout valueView = (LinearLayout) this.valueView;
            // Assumes the value view holds only thumbnails from addImageView, in the same order as
            // values.
            valueView.removeViewAt(index);
            File file = new File(filename);
            file.delete();
        }
    }

    /**
     * 设置控件的Hint，即提示信息
     * @param hint 提示内容
     */
    public void setFieldHint(final CloudJsonObject hint) {
        // Prefixes the hint with the field name, e.g. name Amount and hint "in yuan" give "Amount:
        // in yuan".
        titleView.setText(field.getFieldName() + ": " + hint.getString("hint"));
        if (hint.has("link")) {
            titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Relative help URL built from the table key and the hint's link string, e.g.
                    // link "id=5" gives api.do?op=Help&cloud=<key>&id=5.
                    String url = "api.do?op=Help&cloud=" + table.getKeyName() + "&" + hint.getString("link");
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "查看详情");
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 图片添加监听，只有image类型的字段才会创建这个监听
     */
    public void AddImageListener() {
        if (!readonly) {//非只读
            layout.setOnClickListener(new View.OnClickListener() {
                // 单击事件
                public void onClick(View v) {
                    Integer Max = field.getMax();//获取最大值，来限制传入的图片数量
                    // A null max means no limit; with max 3 and three images already attached, the
                    // tap only shows a toast.
                    if (Max != null && values.size() >= Max) {
                        Toast.makeText(context, field.getFieldName() + "图片数量不能超过" + Max,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //如果当前字段有拍摄参数,调用手机拍照
                        if ("photo".equals(field.getSelectParam())) {
                            // The camera output name is kept on the activity for when the capture
                            // result returns.
                            context.capture_file_name = SystemUtil.CallCamera(context,
                                    field.getId());
                        } else {
                            // 打开文件选择器选择任意文件
                            Intent intent = new Intent();
                            // Any MIME type is accepted; CATEGORY_OPENABLE limits the picker to
                            // items whose content can be opened as a stream.
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            context.startActivityForResult(intent, field.getId());
                        }
                    }
                }
            });

            layout.setOnTouchListener(new View.OnTouchListener() {
                // 触摸事件
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        layout.setBackgroundResource(R.color.orange);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        layout.setBackgroundResource(R.color.white);
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires; the orange press color reverts on release or cancel.
                    return false;
                }
            });
        }
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        // Replacing the list breaks the index match with existing thumbnails unless the caller
        // keeps them aligned.
        this.values = values;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public View getValueView() {
        return valueView;
    }

    public void setValueView(View valueView) {
        this.valueView = valueView;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public FieldEntity getField() {
        return field;
    }

    public void setField(FieldEntity field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the row's space in the form, unlike GONE.
        layout.setVisibility(View.INVISIBLE);
    }
}
