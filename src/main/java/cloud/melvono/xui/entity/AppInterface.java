/*
 * Bridge that lets script in a web view drive native screens: each @JavascriptInterface method is
 * callable from the page's JavaScript, and the Java-only OpenListPage(String, String) is not
 * exposed. Calls either hand a JSON action to AURL, open list, form or web pages through Intents
 * with string extras, return a selection to the calling activity, or show a picker. Results reach
 * the script in two ways: Call with a callback name evaluates a javascript: URL on the web view,
 * while picker choices go through the WebOnPicker listener set with setWebOnPicker. The page
 * serves as Intent context, result target and owner of the handler that posted actions run on.
 */
package cloud.melvono.xui.entity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.AppListPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.view.WebView;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.DateSelectorPicker;
import cloud.melvono.xui.widget.picker.DateTimeSelectorPicker;
import cloud.melvono.xui.widget.picker.EntityPicker;

import java.util.Iterator;
import java.util.Map;

public class AppInterface {

    /**
     * Hosting page; it starts and finishes activities, receives results and supplies the handler
     * that Call posts to.
     */
    private BasePage page;

    /**
     * Target for javascript: callbacks, file handling and location requests.
     */
    private WebView webView;

    /**
     * Receives picker selections; while it is null, showPicker still shows the picker but discards
     * the choice.
     */
    protected WebOnPicker webOnPicker;

    private int loctimes = 0;

    public AppInterface(BasePage ctx, WebView webView) {
        page = ctx;
        this.webView = webView;
    }

    /**
     * Bridge methods run on the web view's JavaScript thread, so the action is posted to the
     * page's handler and the method returns its fixed reply at once, before the action has run.
     */
    @JavascriptInterface public String Call(final String json) {
        page.handler.post(new Runnable() {
            @Override public void run() {
                AURL aurl = new AURL(page, json);
                aurl.click(page);
            }
        });
        return "{id:'200'}";
    }

    /**
     * The AURL is built on the bridge thread, but the click is posted to the handler; its result
     * is passed back by loading a javascript: URL, e.g. callback "onDone" with result {"ok":1}
     * loads javascript:onDone({"ok":1}); which calls that global function with the object.
     */
    @JavascriptInterface public void Call(final String json, final String callback) {
        final AURL aurl = new AURL(page, json);
        page.handler.post(new Runnable() {
            @Override public void run() {
                aurl.click(page, new AURL.OnActionCallback() {
                    @Override public void onCallBack(CloudJsonObject json) {
                        String url = String.format("javascript:%s(%s);", callback, json.toString());
                        webView.loadUrl(url);
                    }
                });
            }
        });
    }

    //加载文件
    @JavascriptInterface public void loadFile(final String json) {
        // The JSON string is handed to the web view unchanged.
        webView.handleFile(json);
    }

    //加载文件
    @JavascriptInterface public void loadFile(final String json, final String callback) {
        webView.handleFile(json);
    }

    /**
     * Unlike Call, the click runs directly on the calling thread with no post to the handler.
     */
    @JavascriptInterface public void nativeCall(String json) {
        AURL aurl = new AURL(page, json);
        aurl.click(page);
    }

    @Deprecated
    public void OpenListPage(String cloud, String query) {
        // Always opens in List mode with the given cloud and query.
        Intent intent = new Intent(page, AppListPage.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("op", "List");
        intent.putExtra("query", query);
        page.startActivity(intent);
    }

    /**
     * Only keys present in the map become extras, except op: when id is absent, op is forced to
     * "Add", so {op:"Edit"} without an id still opens with op "Add".
     */
    @JavascriptInterface public void OpenListPage(Map<String, String> params) {
        Intent intent = new Intent(page, AppListPage.class);

        if (params.get("cloud") != null)
            intent.putExtra("cloud", params.get("cloud"));
        if (params.get("title") != null)
            intent.putExtra("title", params.get("title"));
        if (params.get("query") != null)
            intent.putExtra("query", params.get("query"));
        if (params.get("op") != null)
            intent.putExtra("op", params.get("op"));
        if (params.get("id") != null) {
            intent.putExtra("id", params.get("id"));
        } else
            intent.putExtra("op", "Add");

        if (params.get("mode") != null)
            intent.putExtra("mode", params.get("mode"));
        if (params.get("pid") != null)
            intent.putExtra("pid", params.get("pid"));
        if (params.get("pname") != null)
            intent.putExtra("pname", params.get("pname"));
        if (params.get("pcloud") != null)
            intent.putExtra("pcloud", params.get("pcloud"));

        page.startActivity(intent);
    }

    @JavascriptInterface public void OpenListPage(String json) {
        // Same mapping as the Map overload, read from a JSON string; title, query and op are set
        // only when present, and a missing id forces op to "Add".
        CloudJsonObject params = CloudJsonObject.Parse(json);
        Intent intent = new Intent(page, AppListPage.class);

        if (params.getString("cloud") != null)
            intent.putExtra("cloud", params.getString("cloud"));
        if (params.getString("title") != null)
            intent.putExtra("title", params.getString("title"));
        if (params.getString("query") != null)
            intent.putExtra("query", params.getString("query"));
        if (params.getString("op") != null)
            intent.putExtra("op", params.getString("op"));
        if (params.getString("id") != null) {
            intent.putExtra("id", params.getString("id"));
        } else
            intent.putExtra("op", "Add");

        if (params.getString("mode") != null)
            intent.putExtra("mode", params.getString("mode"));
        if (params.getString("pid") != null)
            intent.putExtra("pid", params.getString("pid"));
        if (params.getString("pname") != null)
            intent.putExtra("pname", params.getString("pname"));
        if (params.getString("pcloud") != null)
            intent.putExtra("pcloud", params.getString("pcloud"));

        page.startActivity(intent);
    }

    @JavascriptInterface public void OpenFormPage(String cloud, String id){
        Intent intent = new Intent(page, AppFormPage.class);
        intent.putExtra("cloud",cloud);
        // Only an exactly empty id gives "Add"; any other value, including null, gives "Show", and
        // the id extra is always set from the converted string.
        if("".equals(id)) {
            intent.putExtra("op", "Add");
        } else {
            intent.putExtra("op", "Show");
        }
        intent.putExtra("id",ConvertUtil.StringToInteger(id));
        page.startActivity(intent);
    }
    /**
     * The form page receives the same keys as the list page except title and query; a missing id
     * forces op to "Add", overriding any op given.
     */
    @JavascriptInterface public void OpenFormPage(Map<String, String> params) {
        Intent intent = new Intent(page, AppFormPage.class);

        if (params.get("cloud") != null)
            intent.putExtra("cloud", params.get("cloud"));
        if (params.get("op") != null)
            intent.putExtra("op", params.get("op"));
        if (params.get("id") != null) {
            intent.putExtra("id", params.get("id"));
        } else
            intent.putExtra("op", "Add");

        if (params.get("mode") != null)
            intent.putExtra("mode", params.get("mode"));
        if (params.get("pid") != null)
            intent.putExtra("pid", params.get("pid"));
        if (params.get("pname") != null)
            intent.putExtra("pname", params.get("pname"));
        if (params.get("pcloud") != null)
            intent.putExtra("pcloud", params.get("pcloud"));

        page.startActivity(intent);
    }

    @JavascriptInterface public void OpenFormPage(String json) {
        // JSON-string form of the Map overload with the same rule that a missing id forces op to
        // "Add".
        CloudJsonObject params = CloudJsonObject.Parse(json);
        Intent intent = new Intent(page, AppFormPage.class);

        if (params.getString("cloud") != null)
            intent.putExtra("cloud", params.getString("cloud"));
        if (params.getString("op") != null)
            intent.putExtra("op", params.getString("op"));
        if (params.getString("id") != null) {
            intent.putExtra("id", params.getString("id"));
        } else
            intent.putExtra("op", "Add");

        if (params.getString("mode") != null)
            intent.putExtra("mode", params.getString("mode"));
        if (params.getString("pid") != null)
            intent.putExtra("pid", params.getString("pid"));
        if (params.getString("pname") != null)
            intent.putExtra("pname", params.getString("pname"));
        if (params.getString("pcloud") != null)
            intent.putExtra("pcloud", params.getString("pcloud"));

        page.startActivity(intent);
    }

    /**
     * Opens a form in select mode to create a new entity, with initial field values taken from the
     * inits JSON.
     */
    @JavascriptInterface public void AddEntityForSelect(String cloud,String inits) {
        Intent intent = new Intent(page,AppFormPage.class);
        intent.putExtra("cloud",cloud);
        intent.putExtra("op", "Add");
        intent.putExtra("mode", "select");

        CloudJsonObject json = CloudJsonObject.Parse(inits);
        Bundle init = new Bundle();
        // Each key of inits becomes a string entry in the "init" Bundle, read through getString.
        Iterator<String> it = json.keys();
        while(it.hasNext()){
            String key = it.next();
            init.putString(key, json.getString(key));
        }
        intent.putExtra("init",init);

        // Request code 1 lets the hosting page tell this result apart in its activity-result
        // handling; SelectEntity is the way a page returns such a result.
        page.startActivityForResult(intent, 1);
    }

    @JavascriptInterface public void OpenWebPage(String title,String url) {
        Log.d("openWebPage",url);
        Intent intent = new Intent(page, WebPage.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        page.startActivity(intent);
    }

    @JavascriptInterface public void SelectEntity(String id,String key_name) {
        // The result travels as a query-only URI, e.g. id 42 and key_name north give
        // ?id=42&key_name=north, which the receiver reads as query parameters.
        Uri uri = Uri.parse(String.format("?id=%s&key_name=%s", id, key_name));
        Intent result = new Intent(null, uri);
        // Setting the result before finish delivers RESULT_OK and this intent to the activity that
        // started this page for a result.
        page.setResult(Activity.RESULT_OK, result);
        page.finish();
    }

    @JavascriptInterface public void StartLocation() {
        // Location work is delegated entirely to the web view.
        webView.startLocation();
    }

    @JavascriptInterface public void StopLocation() {
    }

    /**
     * Finishes the hosting page; if it was started for a result and nothing was set, the caller
     * gets the default cancel result.
     */
    @JavascriptInterface public void ClosePage(){
        page.finish();
    }

    @JavascriptInterface public void showPage(String url, String json) {
        Log.d("showPage url", url);
        Log.d("showPage json", json);
        // Only the URL and JSON are supplied; the other three arguments are left null.
        PageUri pageUri = new PageUri(url, null, null, json, null);
        pageUri.urlStart(page);
    }

    /**
     * type picks one of the PickerType values; any other value shows nothing, and json is parsed
     * even then, though only the entity picker reads cloud and query from it.
     */
    @JavascriptInterface public void showPicker(final String callBack, int type, String json) {
        CloudJsonObject result = CloudJsonObject.Parse(json);
        if(PickerType.ENTITY_PICKER == type){
            String cloud = result.getString("cloud");
            String query = result.getString("query");
            EntityPicker picker = new EntityPicker(page, cloud, query);
            picker.setOnPicker(new BasePicker.OnPicker() {
                // callBack is carried unchanged so the listener can route the chosen text and
                // value back to the right script function.
                @Override public void picker(String text, String value) {
                    if (webOnPicker != null) {
                        webOnPicker.picker(callBack, text, value);
                    }
                }
            });
            picker.show();

        } else if(PickerType.DATETIME_PICKER == type) {
            DateTimeSelectorPicker picker = new DateTimeSelectorPicker(page, null);
            picker.setOnPicker(new BasePicker.OnPicker() {
                @Override public void picker(String text, String value) {
                    if (webOnPicker != null) {
                        webOnPicker.picker(callBack, text, value);
                    }
                }
            });
            picker.show();

        } else if(PickerType.DATE_PICKER == type) {
            DateSelectorPicker picker = new DateSelectorPicker(page, null);
            picker.setOnPicker(new BasePicker.OnPicker() {
                @Override public void picker(String text, String value) {
                    if (webOnPicker != null) {
                        webOnPicker.picker(callBack, text, value);
                    }
                }
            });
            picker.show();
        }
    }

    public void setWebOnPicker(WebOnPicker webOnPicker) {
        this.webOnPicker = webOnPicker;
    }

    /**
     * Values a script passes as the type argument of showPicker.
     */
    public final class PickerType{
        static final int DATE_PICKER = 1;
        static final int DATETIME_PICKER = 2;
        static final int ENTITY_PICKER = 3;
    }

    /**
     * Implemented by the host to deliver a picker's text and value to the named script callback.
     */
    public interface WebOnPicker{
        void picker(String callBack,String text,String value);
    }
}
