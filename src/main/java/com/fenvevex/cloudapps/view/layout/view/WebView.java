/*
 * Browser view for remote URLs, HTML strings and two-way calls with page scripts. The constructor
 * clears session cookies, enables JavaScript, exposes an AppInterface as App and shows page
 * progress from load start to finish. Location and picker results go back to the page as
 * javascript: URLs sent through super.loadUrl, which skips the URL rewriting in the overridden
 * loadUrl.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;

import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.apps.service.LocationService;
import com.fenvevex.cloudapps.entity.AppInterface;
import com.fenvevex.cloudapps.entity.BaseLocation;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

/**
 * 通用链接浏览器控件
 *
 */
public class WebView extends android.webkit.WebView implements LocationService.OnLocationComplete {

    private BasePage page;


    public WebView(BasePage page) {
        super(page);
        this.page = page;
        // The cookie sync manager is created before CookieManager is used, and session cookies
        // left by earlier views are removed.
        CookieSyncManager.createInstance(page);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setVerticalScrollBarEnabled(false); //取消竖直滚动条
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setJavaScriptEnabled(true);

        AppInterface appInterface = new AppInterface(page, this);
        appInterface.setWebOnPicker(new MyWebOnPicker());
        // Page scripts reach the AppInterface through the global name App; the picker set above is
        // how its results return.
        addJavascriptInterface(appInterface, "App");

        // 自定义监听器
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                page.hideProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                page.showProgress();
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * 加载远程URL
     */
    @Override
    public void loadUrl(String url) {
        if (url != null) {
            // A null url is ignored; any other url is first passed through CloudUtil.GetURL with
            // the page.
            super.loadUrl(CloudUtil.GetURL(page, url));
        }
    }

    /**
     * 加载HTML字符串加载网页
     */
    public void loadHtml(String html) {
        if (html != null) {
            String mimeType = "text/html";
            String encoding = "UTF-8";
            loadDataWithBaseURL("file://", html, mimeType, encoding, "about:blank");
        }
    }

    /**
     * 启动定位，结果返回javascript源
     */
    public void startLocation() {
        page.startLocation(this);
    }

    @Override
    public void locationComplete(final BaseLocation location) {
        if (location != null) {
            final String address = location.getAddress();
            // A null location sends nothing to the page; otherwise the load is posted through
            // page.handler instead of running inside the callback.
            page.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: latitude 30.5, longitude 114.3 and address X's give
                    // javascript:LocationCallback('30.5','114.3','X\'s'); a null address is
                    // printed as null.
                    String url = String.format("javascript:LocationCallback('%s','%s','%s');",
                            location.getLatitude(),
                            location.getLongitude(), escapeJs(address));
                    Log.e("address", String.valueOf(address));
                    WebView.super.loadUrl(url);
                }
            });
        }
    }

    // 转义后放入javascript单引号字符串
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again: a'b\c becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    public class MyWebOnPicker implements AppInterface.WebOnPicker {

        @Override
        public void picker(String callBack, String value, String id) {
            String url;
            // callBack is used as the function name exactly as given; value and id are escaped
            // into single-quoted arguments.
            url = String.format("javascript:%s('%s','%s');", callBack, escapeJs(value), escapeJs(id));
            WebView.super.loadUrl(url);
        }
    }

}
