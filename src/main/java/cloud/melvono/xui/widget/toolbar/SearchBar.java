/*
 * Search field with a scan icon and a hint that shows only while the field is empty. The
 * constructors store the context, inflate widget_searchbar, and then attach listeners. initEvent
 * needs the views that initView looks up, so the order matters. The context is cast to Activity
 * both to start the scan page and to hide the keyboard, so it must be an Activity. A search runs
 * when Enter is released: the keyboard is hidden and the current text goes to the listener set
 * through setSearchListener.
 */
package cloud.melvono.xui.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.ScanPage;

public class SearchBar extends RelativeLayout {

    private Context page;
    private View view;
    private EditText keywordTxt;
    public ImageView img_scan;
    private LinearLayout fieldView;
    private LinearLayout buttonView;
    private boolean visiable;
    private TextView hintTxt;
    private ImageView hintImg;
    private RelativeLayout widget_searchbar_layout;

    public SearchBar(Context context) {
        super(context);
        // The context is stored before initView, which uses it to get the inflater.
        page = context;
        initView();
        initEvent();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = context;
        initView();
        initEvent();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        page = context;
        initView();
        initEvent();
    }

    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.widget_searchbar, this);
        keywordTxt = (EditText) view.findViewById(R.id.txt_keyword);
        img_scan = (ImageView) view.findViewById(R.id.btn_scan);
        hintImg=(ImageView) view.findViewById(R.id.hintImg);
        hintTxt=(TextView) view.findViewById(R.id.hintTxt);
        widget_searchbar_layout=(RelativeLayout) view.findViewById(R.id.widget_searchbar_layout);
    }

    private void initEvent() {
        img_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ScanPage result returns to the hosting Activity's onActivityResult with
                // request code 2.
                Intent intent = new Intent(page, ScanPage.class);
                intent.putExtra("action", "scan");
                ((Activity) page).startActivityForResult(intent, 2);
            }
        });

        keywordTxt.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event is checked, so one Enter press triggers at most one
                // search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    SystemUtil.HideKeyBoard((Activity)page,keywordTxt);
                    // With no listener set, Enter only hides the keyboard.
                    if(searchListener != null)
                        searchListener.doSearch(keywordTxt.getText().toString());
                }
                // Returning false does not consume the key, so the EditText still handles it.
                return false;
            }
        });


        keywordTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every edit, including setText from clearView, so clearing brings
                // the hint back.
                setVisiable(keywordTxt.getText().toString());
            }
        });
    }

    /**
     * An empty or null text shows the hint image and text. Any other text hides them with
     * INVISIBLE, which keeps their layout space.
     */
    public void setVisiable(String text){
        if(!TextUtils.isEmpty(text)) {
            hintImg.setVisibility(View.INVISIBLE);
            hintTxt.setVisibility(View.INVISIBLE);
        }else{
            hintImg.setVisibility(View.VISIBLE);
            hintTxt.setVisibility(View.VISIBLE);
        }
    }

    public String getValue() {
        return keywordTxt.getText().toString();
    }

    public void clearView() {
        keywordTxt.setText("");
    }

    public  View getView(){
        return view;
    }

    public  EditText getEditTxt(){
        return  keywordTxt;
    }

    public RelativeLayout getLayout(){
        return widget_searchbar_layout;
    }

    public void hideScan() {
        img_scan.setVisibility(INVISIBLE);
    }

    /**
     * The callback receives the raw field text, which may be empty.
     */
    public interface doSearchListener {
        public void doSearch(String keyword);
    }

    /**
     * Stays null until setSearchListener is called, and the Enter handler checks for that.
     */
    private doSearchListener searchListener;

    public void setSearchListener(doSearchListener searchListener) {
        this.searchListener = searchListener;
    }
}
