/*
 * Bridges script calls from a web page to native screens: each method builds an Intent from the
 * hosting WebviewActivity and starts a list, form or web page, or returns a selection result.
 * Extras carry the keys "cloud", "op", "query", "id", "mode" and "init". AddEntityForSelect starts
 * a form for result, while SelectEntity ends the hosting page with RESULT_OK and the chosen id and
 * key_name.
 */
package com.fenvevex.cloudapps.bean;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.activity.PageListActivity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.ConvertUtil;
import com.fenvevex.cloudapps.view.WebviewActivity;

import java.util.Iterator;

/*****************
 * activity和html中JS互相调用的接口实现类
 ****************/
public class AppInterface {
    /**
     * The hosting activity; every navigation starts from it, and SelectEntity finishes it.
     */
    private WebviewActivity ctx;

    public AppInterface(WebviewActivity c) {
        ctx = c;
    }

    /**
     * 打开cloud的列表页面
     */
    public void OpenListPage(String cloudName, String initJson) {
        Intent intent = new Intent(ctx, PageListActivity.class);
        intent.putExtra("cloud", cloudName);
        intent.putExtra("op", "List");
        intent.putExtra("query", initJson);
        ctx.startActivity(intent);
    }

    /**
     * 打开cloud的表单页面
     */
    public void OpenFormPage(String cloudName, String cloudId) {
        Intent intent = new Intent(ctx, PageFormActivity.class);
        intent.putExtra("cloud", cloudName);
        // An empty id means a new record, so op is "Add"; any other id opens the existing one as
        // "Show". The id extra is converted and attached in both cases.
        if ("".equals(cloudId))
            intent.putExtra("op", "Add");
        else
            intent.putExtra("op", "Show");
        intent.putExtra("id", ConvertUtil.StringToInteger(cloudId));
        ctx.startActivity(intent);
    }

    public void OpenWebPage(String title, String url) {
        Intent intent = new Intent(ctx, WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    public void AddEntityForSelect(String cloudName, String initJson) {
        Intent intent = new Intent(ctx, PageFormActivity.class);
        intent.putExtra("cloud", cloudName);
        intent.putExtra("op", "Add");
        intent.putExtra("mode", "select");
        CloudJsonObject initObject = CloudJsonObject.Parse(initJson);

        Bundle bundle = new Bundle();
        // Copies every top-level key into the "init" bundle as a string value.
        Iterator it = initObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            bundle.putString(key, initObject.getString(key));
        }
        intent.putExtra("init", bundle);

        // Request code 1 marks the result as coming from this add-for-select form.
        ctx.startActivityForResult(intent, 1);
    }

    public void SelectEntity(String id, String key_name) {
        // The selection travels as a query-only URI, e.g. id 12 and key_name Foo give
        // "?id=12&key_name=Foo", returned to whoever started this page for result.
        Uri uri = Uri.parse(String.format("?id=%s&key_name=%s", id, key_name));
        Intent intent = new Intent(null, uri);
        ctx.setResult(ctx.RESULT_OK, intent);
        ctx.finish();
    }

    public void StartLocation() {
        ctx.StartLocation();
    }

    public void StopLocation() {
        ctx.StopLocation();
    }

}
