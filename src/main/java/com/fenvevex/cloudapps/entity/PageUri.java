package com.fenvevex.cloudapps.entity;

import android.content.Context;
import android.content.Intent;

import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.page.apps.AppListPage;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.page.WebPage;

import java.util.HashMap;
import java.util.Map;

public class PageUri {
    private String uri;
    /**
     * The constructors always overwrite this initializer, so params is null when the object is
     * built through the one-argument or keyName constructor; startActivity checks for that.
     */
    private Map<String,String> params = new HashMap<>();
    private String defQuery;
    private String json,keyName;

    public PageUri(String uri){
        // The cast selects the (String, Map) constructor, since a bare null would match both
        // two-argument constructors.
        this(uri,(Map<String,String>)null);
    }
    public PageUri(String keyName, String uri){
        this(uri,null,null,null,keyName);
    }
    public PageUri(String uri, Map<String,String> params){
        this(uri, params,null,null,null);
    }
    public PageUri(String uri, Map<String,String> params, String query, String json,String keyName){
        this.uri = uri;
        this.params = params;
        this.defQuery = query;
        // The literal "undefined" is treated like no JSON, leaving json null so urlStart copies no
        // JSON extras.
        if(!"undefined".equals(json)) {
            this.json = json;

        }
        this.keyName = keyName;
    }
    public void setDefQuery(String defQuery){
        this.defQuery = defQuery;
    }

    public void start(Context context){
        if(uri.startsWith("web://")){
            String url = uri.substring(6);
            Intent intent = new Intent(context, WebPage.class);
            intent.putExtra("url", url);
            intent.putExtra("title",keyName);
            startActivity(context, intent);
        }else {
            String cloud = getCloud();
            String op = getOp();
            if("List".equals(op)){
                Intent intent = new Intent(context, AppListPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("title",keyName);
                if(defQuery!=null)intent.putExtra("query", defQuery);
                startActivity(context, intent);
            }else{
                Intent intent = new Intent(context, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("op", op);
                startActivity(context, intent);
            }
        }
    }

    /**
     * Params go in after the caller's extras, so a param with the same key replaces that extra.
     */
    private void startActivity(Context context, Intent intent){
        if(params!=null){
            for(Map.Entry<String,String> p: params.entrySet()){
                intent.putExtra(p.getKey(), p.getValue());
            }
        }
        context.startActivity(intent);
    }

    /**
     * Like start, but titles and the other extras come from the JSON.
     */
    public void urlStart(Context context){
        // Each JSON value is copied only when its key is present, and the form page also receives
        // the raw JSON under "json". The JSON is parsed again on every call.
        if(uri.startsWith("web://")){
            Intent intent = new Intent(context, WebPage.class);
            intent.putExtra("url", uri.substring(6));
            if (json!=null) {
                String title = CloudJsonObject.Parse(json).getString("keyName");
                if (title != null) {
                    intent.putExtra("title",title);
                }
            }
            startActivity(context, intent);
        }else {
            String cloud = getCloud();
            String op = getOp();
            if("List".equals(op)){
                Intent intent = new Intent(context, AppListPage.class);
                if (json!=null) {
                    CloudJsonObject json_ob = CloudJsonObject.Parse(json);
                    String pid = json_ob.getString("pid");
                    if (pid != null) {
                        intent.putExtra("pid", pid);
                    }
                    String pname = json_ob.getString("pname");
                    if (pname != null) {
                        intent.putExtra("pname", pname);
                    }
                    String pcloud = json_ob.getString("pcloud");
                    if (pcloud != null) {
                        intent.putExtra("pcloud", pcloud);
                    }
                    String title = json_ob.getString("title");
                    if (title != null) {
                        intent.putExtra("title", title);
                    }
                    String query = json_ob.getString("query");
                    if (query != null) {
                        intent.putExtra("query", query);
                    }
                }
                intent.putExtra("cloud", cloud);
                startActivity(context, intent);
            }else{
                Intent intent = new Intent(context, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("op", op);
                if (json!=null) {
                    intent.putExtra("json",json);
                    CloudJsonObject json_ob = CloudJsonObject.Parse(json);
                    String id = json_ob.getString("id");
                    if (id != null) {
                        intent.putExtra("id", id);
                    }
                    String pid = json_ob.getString("pid");
                    if (pid != null) {
                        intent.putExtra("pid", pid);
                    }
                    String pname = json_ob.getString("pname");
                    if (pname != null) {
                        intent.putExtra("pname", pname);
                    }
                    String pcloud = json_ob.getString("pcloud");
                    if (pcloud != null) {
                        intent.putExtra("pcloud", pcloud);
                    }
                }
                startActivity(context, intent);
            }
        }
    }

    /**
     * Takes the value after the first "cloud=" up to the next "&" or the end, so
     * "/x.do?op=toAdd&cloud=crm" gives "crm". Without "cloud=", a ".do" string is read from its
     * path. With neither, the result is the empty string.
     */
    public String getCloud(){
        if(uri==null){
            return null;
        }
        String cloud = "";
        if(uri.contains("cloud=")){
            int pos1 = uri.indexOf("cloud=");
            int pos2 = uri.indexOf("&",pos1);
            if(pos1 != -1) {
                if (pos2 != -1) {
                    cloud = uri.substring(pos1 + 6, pos2);
                } else {
                    cloud = uri.substring(pos1 + 6);
                }
            }
        }else if(uri.contains(".do")){
            // Reads the part between the first character and ".do", leaving uri as it is. For
            // "/a/crm/list.do" that is "a/crm/list" and cloud is "list", the part between the
            // first two slashes.
            String uri = this.uri.substring(1,this.uri.indexOf(".do"));
            int pos1 = uri.indexOf("/",0);
            int pos2 = uri.indexOf("/",pos1+1);
            if(pos1!=-1 && pos2!=-1)
                cloud = uri.substring(pos1+1,pos2);
        }
        return cloud;
    }

    /**
     * Defaults to "List" when the string has no "op=", so such routes open the list page. The
     * value after "op=" ends at the next "&", and a leading "to" is dropped: "op=toAdd&cloud=crm"
     * gives "Add".
     */
    public String getOp(){
        if(uri==null){
            return null;
        }
        String op = "List";
        if(uri.contains("op=")){
            int pos1 = uri.indexOf("op=");
            int pos2 = uri.indexOf("&",pos1);
            if(pos1!=-1) {
                if (pos2 != -1) {
                    op = uri.substring(pos1 + 3, pos2);
                } else {
                    op = uri.substring(pos1 + 3);
                }
            }
            if(op.startsWith("to"))//去除to前缀
                op = op.substring(2);
        }
        return op;
    }

}
