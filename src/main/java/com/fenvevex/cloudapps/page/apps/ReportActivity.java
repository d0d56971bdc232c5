/*
 * Opens the report page in the inherited web view, sets the title, and hides the title bar's left
 * button (4 is View.INVISIBLE).
 */
package com.fenvevex.cloudapps.page.apps;

import android.os.Bundle;

import com.fenvevex.cloudapps.view.layout.page.WebPage;

public class ReportActivity extends WebPage {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("报表");
        this.webView.loadUrl("/adapter/app/bi/index.jsp");
        getTitleBar().getLeftButton().setVisibility(4);
    }
}
