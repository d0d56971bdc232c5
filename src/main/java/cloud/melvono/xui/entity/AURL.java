package cloud.melvono.xui.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.AppListPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.DateSelectorPicker;
import cloud.melvono.xui.widget.picker.DateTimeSelectorPicker;
import cloud.melvono.xui.widget.picker.EntitiesPicker;
import cloud.melvono.xui.widget.picker.EntityPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AURL implements Serializable {

    /**
     * When set, click(Context) calls this listener with a null view instead of navigating.
     */
    private View.OnClickListener onClick;

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public View.OnClickListener getOnClick() {
        return this.onClick;
    }

    /**
     * Set from the url prefix in setUrl, and replaced by the JSON "type" in loadJson, which may be
     * null.
     */
    private TYPE type;

    public String getUrl() {
        return url;
    }

    public void setUrl(Context context, String url) {

        do {
            // A null url leaves title, page, icon and params exactly as they were.
            if (url == null) break;

            this.url = url;
            // Resetting to defIcon here means a later cloud icon lookup can replace it, and other
            // url kinds keep the default.
            icon = defIcon;
            // Prefix order matters: "http" also matches "https". The title extra copies the title
            // at this moment, so a later setTitle does not change it.
            if (url.startsWith("http")) {
                type = TYPE.HTTP;
                page = WebPage.class;
                putParam("title", getTitle());
                putParam("url", url);
            } else if (url.startsWith("web://")) {
                type = TYPE.HTTP;
                page = WebPage.class;
                putParam("title", getTitle());
                putParam("url", url.substring(6));
            } else if (url.startsWith("file:///")) {
                type = TYPE.HTTP;
                page = WebPage.class;
                putParam("title", getTitle());
                putParam("url", url);
            } else if (url.startsWith("app://")) {
                type = TYPE.APP;
                page = loadClass(context, url.substring(6));
                if (page == null)
                    Toast.makeText(context, "页面不存在:" + url, Toast.LENGTH_SHORT).show();
            } else if (url.contains("cloud=")) {

                url.replace("toShow", "Show");

                type = TYPE.APP;
                String cloudName = getCloud(url);
                action = getAction(url);
                // The cloud name also picks the icon: a drawable with that name is used if one
                // exists, otherwise defIcon.
                setIcon(context, cloudName, defIcon);
                putParam("cloud", cloudName);

                if (action != null) {
                    putParam("op", action.toString());

                    // Only List, Add, Review and Show choose a page. Any other action, or an op
                    // that isn't recognised (action null), leaves page unset, and click then shows
                    // its "not configured" toast.
                    switch (action) {

                        case List:
                            page = AppListPage.class;
                            break;
                        case Add:
                            page = AppFormPage.class;
                            break;
                        case Review:
                            page = AppFormPage.class;
                            // The id is everything after the last '=' in the url, so it must be
                            // the final parameter: "...cloud=t&op=Show&id=9" gives "9".
                            putParam("id", url.substring(url.lastIndexOf("=") + 1, url.length()));
                            break;
                        case Show:
                            page = AppFormPage.class;
                            putParam("id", url.substring(url.lastIndexOf("=") + 1, url.length()));
                            break;
                    }
                }


            }

        } while (false);

    }

    private String url;

    private String title;
    private Action action;
    private int icon;
    private Class<?> page;

    public AURL(Context context, String title, String uri) {
        this.title = title;
        setUrl(context, uri);
    }

    /**
     * Field initializers run before any constructor body, so defIcon is already set when the
     * constructors call setUrl.
     */
    private int defIcon = R.drawable.app_icon;

    /**
     * No params are added and icon stays 0, so this entry relies on page alone.
     */
    public AURL(String title, Class<?> page) {
        this.title = title;
        this.page = page;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int rid) {
        icon = rid;
    }

    /**
     * Square brackets become underscores because resource names can't hold them: "hr[punch]" looks
     * up "hr_punch_". getIdentifier returns 0 when no drawable matches, and then the given default
     * is used. A null name leaves the icon untouched.
     */
    public void setIcon(Context context, String icon, int defIcon) {
        do {
            if (icon == null) break;
            String s = icon.replace("[", "_").replace("]", "_");
            int resId = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
            if (resId > 0) {
                this.icon = resId;
            } else
                this.icon = defIcon;
        } while (false);
    }

    /**
     * Every entry becomes an Intent extra in click; putParam with the same key replaces the older
     * value.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public AURL(Context context, CloudJsonObject json) {
        loadJson(context, json);
    }

    public AURL(Context context, String jsonString) {
        CloudJsonObject json = CloudJsonObject.Parse(jsonString);
        loadJson(context, json);
    }

    private void loadJson(Context context, final CloudJsonObject json) {
        do {
            // The title is set before setUrl so the title extra that setUrl writes carries it. The
            // JSON type and action set next replace what setUrl inferred, and become null when
            // absent or unknown.
            this.title = json.getString("title");
            setUrl(context, json.getString("url"));
            this.type = TYPE.getValue(json.getString("type"));
            this.action = Action.getValue(json.getString("action"));
            setIcon(context, json.getString("icon"), defIcon);

            final CloudJsonObject params = json.getJSONObject("params");
            if (params != null) {
                Iterator<String> it = params.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // JSON params are added after the url-derived ones, so matching keys from JSON
                    // win.
                    putParam(key, params.getString(key));
                }
            }

            if (json.has("rows")) {
                // The cloud name comes from the JSON params object, not from the url. rows is
                // filled inside the loadTable callback once the table definition is delivered.
                String cloudName = params.getString("cloud");
                AppAction.loadTable(context, cloudName, new AppAction.OnTableResponse() {
                    @Override
                    public void tableResponse(TableEntity table) {
                        BaseListItem.LoadPage(table, json.getJSONArray("rows"), rows);
                    }
                });
            }

        } while (false);
    }

    public String toJson() {
        return null;
    }

    public enum TYPE {
        APP,
        HTTP,
        FILE,
        PAGE;

        /**
         * valueOf is case-sensitive and throws on null or unknown names; both cases give null
         * here, so "http" gives null.
         */
        public static TYPE getValue(String value) {
            TYPE type = null;
            try {
                type = TYPE.valueOf(value);
            } catch (Exception e) {
            }
            return type;
        }
    }

    public void click(Context context) {
        // Priority is custom listener first, then the page check, then launching the page.
        do {

            if (onClick != null) {
                onClick.onClick(null);
                break;
            }

            if (page == null) {
                Toast.makeText(context, "页面未配置", Toast.LENGTH_SHORT).show();
                break;
            }

            Intent intent = new Intent(context, page);
            for (Map.Entry<String, String> item : params.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }

            // resultId starts at 0, so unless setResultId(null) was called the page opens through
            // startActivityForResult, and context must then be an Activity.
            if (resultId == null) {
                context.startActivity(intent);
            } else {
                ((Activity) context).startActivityForResult(intent, resultId);
            }

        } while (false);
    }

    /**
     * Ignores url and page; only the action decides what happens.
     */
    public void click(BasePage page, OnActionCallback onActionCallback) {
        handleAction(page, onActionCallback);
    }

    private void handleAction(Context context, OnActionCallback onActionCallback) {

        do {

            if (action == null) {
                Toast.makeText(context, "操作无法识别", Toast.LENGTH_SHORT).show();
                break;
            }

            // Only Picker has a handler. Every other recognised action does nothing and shows no
            // message.
            switch (action) {
                case Picker:
                    handlePickerAction(context, onActionCallback);
                    break;
                default:
                    break;
            }

        } while (false);
    }

    private void handlePickerAction(Context context, OnActionCallback onActionCallback) {

        // The cast requires the context to be a BasePage; the public click overload guarantees
        // that.
        BasePage page = (BasePage) context;

        do {

            String cloudName = params.get("cloud");
            String dataType = params.get("data_type");
            BasePicker picker = null;

            if ("entities".equals(dataType)) {
                picker = new EntitiesPicker(page, cloudName);
                // isCreateGroup is a static field, so the setting is shared by every ListView and
                // is not reset here.
                ListView.isCreateGroup = true;
                // 恢复之前已经选择的数据
                picker.addSelectItem(rows);
            } else if ("entity".equals(dataType)) {
                picker = new EntityPicker(page, cloudName, "");
            } else if ("date".equals(dataType)) {
                picker = new DateSelectorPicker(page, null);
            } else if ("datetime".equals(dataType)) {
                picker = new DateTimeSelectorPicker(page, null);
            }

            if (picker == null) {
                Toast.makeText(context, "不支持的数据类型" + dataType, Toast.LENGTH_SHORT).show();
                break;
            }

            // picker is assigned more than once above, so it can't be captured by the anonymous
            // class; this final copy can.
            final BasePicker Picker = picker;

            // 处理选择结果
            picker.setOnPicker(new BasePicker.OnPicker() {
                @Override
                public void picker(String text, String value) {
                    // The reply always has id "200" and a rows array holding the JSON of every
                    // current selection. The text and value arguments are not used.
                    CloudJsonObject json = new CloudJsonObject();
                    json.put("id", "200");

                    CloudJsonArray rows = new CloudJsonArray();
                    for (BaseListItem item : Picker.getSelects()) {
                        rows.put(item.getJson());
                    }
                    json.put("rows", rows);

                    if (onActionCallback != null)
                        onActionCallback.onCallBack(json);
                }
            });

            picker.show();

        } while (false);

    }

    private boolean selected;

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Shared between loadJson, which fills it from JSON rows, and the entities picker, which gets
     * it as the starting selection.
     */
    private List<BaseListItem> rows = new ArrayList<BaseListItem>();


    public AURL() {

    }

    /**
     * A cloud= parameter wins: "x?cloud=t&op=List" gives "t". Otherwise a ".do" path gives its
     * second segment: "/a/b/c.do" becomes "a/b/c", whose slashes sit at 1 and 3, giving "b". It
     * gives "" when neither form applies, and null for null input.
     */
    public static String getCloud(String uri) {

        do {
            if (uri == null) return null;

            if (uri.contains("cloud=")) {
                int start = uri.indexOf("cloud=");
                int end = uri.indexOf("&", start);
                if (start == -1)
                    return "";
                return end != -1 ? uri.substring(start + 6, end) : uri.substring(start + 6);
            }

            if (uri.contains(".do")) {
                String path = uri.substring(1, uri.indexOf(".do"));
                int start = path.indexOf("/", 0);
                int end = path.indexOf("/", start + 1);
                if (start == -1 || end == -1)
                    return "";

                return path.substring(start + 1, end);
            }


        } while (false);

        return "";
    }

    /**
     * A leading "to" is stripped, so "op=toShow" gives Show. A url without op= defaults to List,
     * and an unknown op or a null uri gives null.
     */
    public static Action getAction(String uri) {

        do {
            if (uri == null) break;

            // without an "op=" parameter the action defaults to List
            String op = "List";
            if (uri.contains("op=")) {
                int start = uri.indexOf("op=");
                int end = uri.indexOf("&", start);
                if (start != -1)
                    op = end != -1 ? uri.substring(start + 3, end) : uri.substring(start + 3);
                if (op.startsWith("to"))
                    op = op.substring(2);
            }

            try {
                return Action.valueOf(op);
            } catch (Exception e) {
            }

        } while (false);

        return null;
    }

    public enum Action {

        Add,
        Modify,
        Page,
        List,
        Show,
        Review,
        Assign,
        Submit,
        Picker,
        Search;

        public static Action getValue(String value) {
            Action type = null;
            try {
                type = Action.valueOf(value);
            } catch (Exception e) {
            }
            return type;
        }

    }

    /**
     * Starts at 0, not null, which makes click use startActivityForResult by default.
     */
    private Integer resultId = 0;

    /**
     * Scans the activities declared for this app's own package, logging each name. The first whose
     * fully qualified name ends with page is loaded: "MainActivity" matches any class name ending
     * that way. If the package lookup fails, the array stays empty and null is returned.
     */
    private Class<?> loadClass(Context ctx, String page) {
        Class<?> clazz = null;
        ActivityInfo[] actInfos = new ActivityInfo[0];
        try {
            actInfos = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (ActivityInfo act : actInfos) {
            Log.i("ActivityClass", act.name);
            //取得完全限定名
            if (act.name.endsWith(page)) {
                try {
                    clazz = Class.forName(act.name);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return clazz;
    }

    public void setResultId(Integer id) {
        this.resultId = id;
    }

    /**
     * Receives the JSON built after a picker selection, with id and rows.
     */
    public interface OnActionCallback {
        void onCallBack(CloudJsonObject json);
    }

}
