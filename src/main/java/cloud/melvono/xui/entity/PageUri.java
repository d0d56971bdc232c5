package cloud.melvono.xui.entity;

import android.content.Context;
import android.content.Intent;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.AppListPage;
import cloud.melvono.xui.page.WebPage;

import java.util.HashMap;
import java.util.Map;

public class PageUri {

    private String uri;

    /**
     * Every constructor overwrites this with its argument, so it can be null; startActivity checks
     * for that before copying entries.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Used as the screen title by start only.
     */
    private String keyName;

    private String defQuery;

    /**
     * Raw JSON text read by urlStart; stays null when built with null or "undefined".
     */
    private String json;

    public PageUri(String uri, Map<String, String> params, String defQuery, String json, String keyName) {
        this.uri = uri;
        this.params = params;
        this.defQuery = defQuery;
        // "undefined" counts as no data, leaving json null so urlStart adds no JSON-derived
        // extras.
        if(!"undefined".equals(json)) {
            this.json = json;
        }
        this.keyName = keyName;
    }

    public PageUri(String uri) {
        this(uri, null, null, null , null);
    }

    /**
     * Takes the title first and the uri second, the reverse of the other constructors' order.
     */
    public PageUri(String keyName, String uri) {
        this(uri, null, null, null, keyName);
    }

    public PageUri(String uri, Map<String, String> params) {
        this(uri, params, null, null, null);
    }

    public void setDefQuery(String defQuery) {
        this.defQuery = defQuery;
    }

    public void start(Context context) {
        if (uri.startsWith("web://")) {
            String url = uri.substring(6);
            Intent intent = new Intent(context, WebPage.class);
            intent.putExtra("url", url);
            intent.putExtra("title", keyName);
            startActivity(context, intent);

        }  else {
            String cloud = getCloud();
            String op = getOp();
            if ("List".equals(op)) {
                Intent intent = new Intent(context, AppListPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("title", keyName);
                if(defQuery != null) {
                    intent.putExtra("query", defQuery);
                }
                startActivity(context, intent);

            } else {
                Intent intent = new Intent(context, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("op", op);
                startActivity(context, intent);
            }
        }
    }

    /**
     * Params go in after the branch-specific extras, so a params entry with the same key, such as
     * "title", replaces the value set earlier.
     */
    private void startActivity(Context context, Intent intent) {
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
        }
        context.startActivity(intent);
    }

    public void urlStart(Context context) {
        if (uri.startsWith("web://")) {
            Intent intent = new Intent(context, WebPage.class);
            intent.putExtra("url", uri.substring(6));
            if(json != null) {
                // This local shadows the field, so the title comes only from the json "keyName"
                // entry, never from the keyName field.
                String keyName = CloudJsonObject.Parse(json).getString("keyName");
                if(keyName != null) {
                    intent.putExtra("title", keyName);
                }
            }
            startActivity(context, intent);

        }  else {
            String cloud = getCloud();
            String op = getOp();
            if ("List".equals(op)) {
                Intent intent = new Intent(context, AppListPage.class);

                // Each of these extras is added only when the JSON has that key, so the list page
                // can tell an absent parent or query from an empty one.
                if (json != null) {
                    CloudJsonObject result = CloudJsonObject.Parse(json);
                    String pid = result.getString("pid");
                    if(pid != null) {
                        intent.putExtra("pid", pid);
                    }
                    String pname = result.getString("pname");
                    if(pname != null) {
                        intent.putExtra("pname", pname);
                    }
                    String pcloud = result.getString("pcloud");
                    if(pcloud != null) {
                        intent.putExtra("pcloud", pcloud);
                    }
                    String title = result.getString("title");
                    if(title != null) {
                        intent.putExtra("title", title);
                    }
                    String query = result.getString("query");
                    if(query != null) {
                        intent.putExtra("query", query);
                    }
                }

                // Set after the JSON fields, so a "cloud" entry is never taken from the JSON here.
                intent.putExtra("cloud", cloud);
                startActivity(context, intent);

            } else {
                Intent intent = new Intent(context, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("op", op);
                if(json != null) {
                    // The whole JSON text is passed on, as well as the single fields read from it
                    // below.
                    intent.putExtra("json", json);

                    CloudJsonObject result = CloudJsonObject.Parse(json);
                    String id = result.getString("id");
                    if(id != null) {
                        intent.putExtra("id", id);
                    }
                    String pid = result.getString("pid");
                    if(pid != null) {
                        intent.putExtra("pid", pid);
                    }
                    String pname = result.getString("pname");
                    if(pname != null) {
                        intent.putExtra("pname", pname);
                    }
                    String pcloud = result.getString("pcloud");
                    if(pcloud != null) {
                        intent.putExtra("pcloud", pcloud);
                    }
                }
                startActivity(context, intent);
            }
        }
    }

    // Reads the cloud name from a "cloud=" parameter, or from the second path segment of a ".do" uri
    public String getCloud() {
        // Returns null for a null uri and an empty string when no cloud can be found. Example:
        // "a.do?cloud=crm&op=toEdit" gives "crm", since the value ends at the next "&".
        String cloud = null;
        if(uri != null) {
            cloud = "";
            if(uri.contains("cloud=")) {
                int start = uri.indexOf("cloud=");
                int end = uri.indexOf("&", start);
                if (start != -1) {
                    if (end != -1) {
                        cloud = uri.substring(start + 6, end);
                    } else {
                        cloud = uri.substring(start + 6);
                    }
                }
            } else if(uri.contains(".do")) {
                // Example: "/app/user/list.do" trims to "app/user/list"; the first and second
                // slashes sit at 3 and 8, giving "user". With fewer than two slashes the result
                // stays empty.
                String uri = this.uri.substring(1, this.uri.indexOf(".do"));
                int start = uri.indexOf("/", 0);
                int end = uri.indexOf("/", start + 1);
                if(start != -1 && end != -1 ) {
                    cloud = uri.substring(start + 1, end);
                }
            }
        }
        return cloud;
    }

    public String getOp() {
        String op = null;
        if(uri != null) {
            // Defaults to "List" when the uri has no "op=", so such uris open the list page in
            // both start and urlStart.
            op = "List";
            if (uri.contains("op=")) {
                int start = uri.indexOf("op=");
                int end = uri.indexOf("&", start);
                if (start != -1) {
                    if (end != -1) {
                        op = uri.substring(start + 3, end);
                    } else {
                        op = uri.substring(start + 3);
                    }
                }
                // A leading "to" is removed, so "op=toEdit" yields "Edit" and "op=toList" yields
                // "List".
                if (op.startsWith("to")) {
                    op = op.substring(2);
                }
            }
        }
        return op;
    }
}
