/*
 * Connects a page's web view to native navigation and widgets: methods marked as JavaScript
 * interfaces open list, form, web and video pages, hand a selected entity back to the calling
 * activity, close the page and show pickers. The navigation methods build an Intent on the owning
 * BasePage and start it, copying only the parameters that are present. Pickers report the other
 * way: a native picker passes its choice to the WebOnPicker set through setWebOnPicker, together
 * with the script callback name given to showPicker. No result is forwarded while that listener is
 * unset. Location start is handed to the web view.
 */
package com.fenvevex.cloudapps.entity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.page.apps.AppListPage;
import com.fenvevex.cloudapps.page.dialog.VideoPlayActivity;
import com.fenvevex.cloudapps.page.user.LoginFirmActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.layout.view.WebView;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.DateSelectorPicker;
import com.fenvevex.cloudapps.view.widget.picker.DateTimeSelectorPicker;
import com.fenvevex.cloudapps.view.widget.picker.EntityPicker;

import java.util.Iterator;
import java.util.Map;

public class AppInterface {


//    选择器类型的常量集合类
    public final class PickerType{
        /**
         * Codes matched against the type argument of showPicker; a value outside 1 to 3 shows no
         * picker at all.
         */
        static final int DATE_PICKER=1;
        static final int DATETIME_PICKER=2;
        static final int ENTITY_PICKER=3;
    }
//    js回调
    public interface WebOnPicker{
        /**
         * Receives the script callback name passed to showPicker along with the picked text and
         * value, so the implementer can route each result to the right function in the page.
         */
        public void picker(String callBack,String text,String value);
    }
    /**
     * Null until setWebOnPicker is called; picker results that arrive before then are dropped.
     */
    protected AppInterface.WebOnPicker webOnPicker;
    public AppInterface(BasePage ctx, WebView wv) {
        this.ctx = ctx;
        this.webView = wv;
    }
    private int loctimes = 0;
    /**
     * Activity that serves as the Intent context and as the page that is finished or given a
     * result, so every navigation method depends on it.
     */
    private BasePage ctx;
    /*js回调的webview*/
    private  WebView webView;
    /**
     * Always opens the list page in List mode with the given cloud and query, and passes no title
     * or parent details.
     */
    public void OpenListPage(String cloud, String query) {
        Intent intent = new Intent(ctx, AppListPage.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("op", "List");
        intent.putExtra("query", query);
        ctx.startActivity(intent);
    }

    /**
     * Each key is copied only when the map has it. A missing id forces op to Add, replacing any op
     * put earlier: {cloud: a, op: Edit} opens with op Add, while {cloud: a, op: Edit, id: 7} keeps
     * Edit.
     */
    @JavascriptInterface
    public void OpenListPage(Map<String, String> params) {
        Intent intent = new Intent(ctx, AppListPage.class);
        if (params.get("cloud") != null) {
            intent.putExtra("cloud", params.get("cloud"));
        }
        if (params.get("title") != null) {
            intent.putExtra("title", params.get("title"));
        }
        if (params.get("query") != null) {
            intent.putExtra("query", params.get("query"));
        }
        if (params.get("op") != null) {
            intent.putExtra("op", params.get("op"));
        }
        if (params.get("id") != null) {
            intent.putExtra("id", params.get("id"));
        } else {
            intent.putExtra("op", "Add");
        }
        if (params.get("mode") != null) {
            intent.putExtra("mode", params.get("mode"));
        }
        if (params.get("pid") != null) {
            intent.putExtra("pid", params.get("pid"));
        }
        if (params.get("pname") != null) {
            intent.putExtra("pname", params.get("pname"));
        }
        if (params.get("pcloud") != null) {
            intent.putExtra("pcloud", params.get("pcloud"));
        }
        ctx.startActivity(intent);
    }

    /**
     * JSON-text form of the Map overload above: it copies the same keys under the same rules,
     * including op becoming Add when id is absent.
     */
    @JavascriptInterface
    public void OpenListPage(String strJSON) {
        CloudJsonObject params = CloudJsonObject.Parse(strJSON);
        Intent intent = new Intent(ctx, AppListPage.class);
        if (params.getString("cloud") != null) {
            intent.putExtra("cloud", params.getString("cloud"));
        }
        if (params.getString("title") != null) {
            intent.putExtra("title", params.getString("title"));
        }
        if (params.getString("query") != null) {
            intent.putExtra("query", params.getString("query"));
        }
        if (params.getString("op") != null) {
            intent.putExtra("op", params.getString("op"));
        }
        if (params.getString("id") != null) {
            intent.putExtra("id", params.getString("id"));
        } else {
            intent.putExtra("op", "Add");
        }
        if (params.getString("mode") != null) {
            intent.putExtra("mode", params.getString("mode"));
        }
        if (params.getString("pid") != null) {
            intent.putExtra("pid", params.getString("pid"));
        }
        if (params.getString("pname") != null) {
            intent.putExtra("pname", params.getString("pname"));
        }
        if (params.getString("pcloud") != null) {
            intent.putExtra("pcloud", params.getString("pcloud"));
        }
        ctx.startActivity(intent);
    }

    /**
     * Chooses Add for an empty id and Show for anything else. The id extra is converted to an
     * Integer by ConvertUtil, so the form page gets a number here, while the other OpenFormPage
     * overloads pass the id as a String.
     */
    @JavascriptInterface
    public void OpenFormPage(String cloud, String id) {
        Intent intent = new Intent(ctx, AppFormPage.class);
        intent.putExtra("cloud", cloud);
        if ("".equals(id)) {
            intent.putExtra("op", "Add");
        } else {
            intent.putExtra("op", "Show");
        }
        intent.putExtra("id", ConvertUtil.StringToInteger(id));
        ctx.startActivity(intent);
    }

    /**
     * Like the Map list overload but without title or query: only present keys are copied, and a
     * missing id sets op to Add even when op was given.
     */
    @JavascriptInterface
    public void OpenFormPage(Map<String, String> params) {
        Intent intent = new Intent(ctx, AppFormPage.class);
        if (params.get("cloud") != null) {
            intent.putExtra("cloud", params.get("cloud"));
        }
        if (params.get("op") != null) {
            intent.putExtra("op", params.get("op"));
        }
        if (params.get("id") != null) {
            intent.putExtra("id", params.get("id"));
        } else {
            intent.putExtra("op", "Add");
        }
        if (params.get("mode") != null) {
            intent.putExtra("mode", params.get("mode"));
        }
        if (params.get("pid") != null) {
            intent.putExtra("pid", params.get("pid"));
        }
        if (params.get("pname") != null) {
            intent.putExtra("pname", params.get("pname"));
        }
        if (params.get("pcloud") != null) {
            intent.putExtra("pcloud", params.get("pcloud"));
        }
        ctx.startActivity(intent);
    }

    /**
     * JSON-text form of the Map overload above, with the same key rules.
     */
    @JavascriptInterface
    public void OpenFormPage(String strJSON) {
        CloudJsonObject params = CloudJsonObject.Parse(strJSON);
        Intent intent = new Intent(ctx, AppFormPage.class);
        if (params.getString("cloud") != null) {
            intent.putExtra("cloud", params.getString("cloud"));
        }
        if (params.getString("op") != null) {
            intent.putExtra("op", params.getString("op"));
        }
        if (params.getString("id") != null) {
            intent.putExtra("id", params.getString("id"));
        } else {
            intent.putExtra("op", "Add");
        }
        if (params.getString("mode") != null) {
            intent.putExtra("mode", params.getString("mode"));
        }
        if (params.getString("pid") != null) {
            intent.putExtra("pid", params.getString("pid"));
        }
        if (params.getString("pname") != null) {
            intent.putExtra("pname", params.getString("pname"));
        }
        if (params.getString("pcloud") != null) {
            intent.putExtra("pcloud", params.getString("pcloud"));
        }
        ctx.startActivity(intent);
    }

    /**
     * Opens an empty form in select mode and waits for its result. The op argument is parsed as a
     * JSON object whose keys are copied as strings into an init Bundle; for example {pid: 5}
     * yields an init bundle holding pid as "5".
     */
    @JavascriptInterface
    public void AddEntityForSelect(String cloud, String op) {
        Intent intent = new Intent(ctx, AppFormPage.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("op", "Add");
        intent.putExtra("mode", "select");
        CloudJsonObject init = CloudJsonObject.Parse(op);
        Bundle bundle = new Bundle();
        for (Iterator<String> iter = init.keys(); iter.hasNext(); ) {
            String key = iter.next();
            bundle.putString(key, init.getString(key));
        }
        intent.putExtra("init", bundle);
        // Request code 1 is the code ctx receives in onActivityResult when the form page returns.
        ctx.startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void OpenWebPage(String title, String url) {
        Log.d("openWebPage",url);
        Intent intent = new Intent(ctx, WebPage.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    /**
     * Returns the chosen entity to whichever activity started this page for a result, then
     * finishes the page. The result travels in the data Uri as a query string such as
     * ?id=7&key_name=Box.
     */
    @JavascriptInterface
    public void SelectEntity(String id, String key_name) {
        // Values are URI-encoded so that an id or key_name containing '&', '=' or '#' stays a
        // single query parameter.
        String info = String
                .format("?id=%s&key_name=%s", Uri.encode(id), Uri.encode(key_name));
        Uri resultUri = Uri.parse(info);
        // The Intent has no action or component; only its data Uri carries the result.
        Intent intent = new Intent(null, resultUri);
        ctx.setResult(ctx.RESULT_OK, intent);
        ctx.finish();
    }

    /**
     * The web view handles location start; this method only forwards the call.
     */
    @JavascriptInterface
    public void StartLocation() {
        webView.startLocation();
    }

    @JavascriptInterface
    public void StopLocation() {
    }
    public String synCall() {
        return null;
    }

    public void asynCall() {

    }

    /**
     * Finishes the current page before it starts the login page. finish only schedules the close,
     * so ctx can still start the new activity on the next line.
     */
    public void RegisterSuccess() {
        ctx.finish();
        Intent intent = new Intent(ctx, LoginFirmActivity.class);
        ctx.startActivity(intent);

    }

    @JavascriptInterface
    public void ClosePage() {
        ctx.finish();
    }

    /*播放视频*/
    @JavascriptInterface
    public void PlayVideo(String url){
//        将视频下到本地并拿到uri
        String uri = CloudUtil.LoadVedioToCache(ctx,url);
        // TextUtils.isEmpty treats both null and an empty string as a failed download, and either
        // one shows a failure toast instead of the player.
        if(!(TextUtils.isEmpty(uri))){
            Intent it = new Intent(ctx, VideoPlayActivity.class);
            it.putExtra("uri", uri);
            ctx.startActivity(it);
        }
        else{
            System.out.println("error2");
            Toast.makeText(ctx,"视频下载失败",1500).show();
        }


    }

    /**
     * Builds a PageUri from the url and the JSON parameter text, with its other three arguments
     * null, and lets it start the target page from ctx.
     */
    @JavascriptInterface
    public void showPage(String url, String param){
//        跳转页面
        Log.d("showPage url",url);
        Log.d("showPage json",param);
        PageUri pu = new PageUri(url,null,null, param, null);
        pu.urlStart(ctx);
    }
    /**
     * Each listener captures callBack, so a single WebOnPicker can serve several pending pickers
     * and still tell their results apart. Only the entity picker reads param, taking cloud and
     * query from it. The date and date-time pickers get a null second argument and use nothing
     * from param, although it is still parsed.
     */
    @JavascriptInterface
    public void showPicker(final String callBack ,int type, String param) {
        CloudJsonObject params = CloudJsonObject.Parse(param);
        if (PickerType.ENTITY_PICKER == type) {
            String cloud = params.getString("cloud");
            String query = params.getString("query");
            EntityPicker targetPicker = new EntityPicker(ctx, cloud, query);
            targetPicker.setOnPicker(new BasePicker.OnPicker() {
                @Override
                public void picker(String text, String value) {
                    // The listener is checked when a value is picked, not when the picker is
                    // shown, so a listener set after the picker opens still gets the result.
                    if (webOnPicker != null){
                        //参数callBack为该方法的回调函数名称
                        webOnPicker.picker(callBack,text, value);

                    }
                }
            });
            targetPicker.show();
        } else if (PickerType.DATETIME_PICKER == type) {
            DateTimeSelectorPicker dateTimeSelectorPicker = new DateTimeSelectorPicker(ctx, null);
            dateTimeSelectorPicker.setOnPicker(new BasePicker.OnPicker() {
                @Override
                public void picker(String text, String value) {
                    if (webOnPicker != null)
                        webOnPicker.picker(callBack,text, value);
                }
            });
            dateTimeSelectorPicker.show();
        } else if(PickerType.DATE_PICKER == type){

            DateSelectorPicker dateSelectorPicker = new DateSelectorPicker(ctx, null);
            dateSelectorPicker.setOnPicker(new BasePicker.OnPicker() {
                @Override
                public void picker(String text, String value) {
                    if (webOnPicker != null)
                        webOnPicker.picker(callBack,text, value);
                }
            });
            dateSelectorPicker.show();

        }
    }
    /**
     * Replaces any earlier listener; passing null stops picker results from being forwarded.
     */
    public void setWebOnPicker(WebOnPicker webOnPicker){
        this.webOnPicker = webOnPicker;
    }
}
