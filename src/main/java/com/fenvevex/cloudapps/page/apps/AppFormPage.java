/*
 * Opens the record form, filling the module name, operation, row id, parent link, JSON text and
 * init bundle from the launching Intent before FormPage builds the form.
 */
package com.fenvevex.cloudapps.page.apps;

import android.os.Bundle;

import com.fenvevex.cloudapps.view.layout.page.FormPage;

public class AppFormPage extends FormPage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPage and setParent, because both take the values it copies from the
        // Intent.
        initIntentData();
        initPage(cloud,op,id);
        setParent(pid,pcloud,pname);
    }
    private void initIntentData() {
        pid = getIntent().getStringExtra("pid");
        pname = getIntent().getStringExtra("pname");
        pcloud = getIntent().getStringExtra("pcloud");
        op = getIntent().getStringExtra("op");  //操作类型
        cloud = getIntent().getStringExtra("cloud"); //cloud名
        id = getIntent().getStringExtra("id");   //查询或修改行的id
        json = getIntent().getStringExtra("json"); //json字符串
        init = getIntent().getBundleExtra("init"); //初始化参数
    }
}
