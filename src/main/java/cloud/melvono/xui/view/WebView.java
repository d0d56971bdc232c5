/*
 * Sets up a WebView for app pages with JavaScript, file access, default caching and zoom without
 * on-screen controls, and exposes an AppInterface bridge to scripts as "App". Results are returned
 * to the page by loading "javascript:" URLs that call page functions, both for picker choices and
 * for location fixes; string arguments pass through escapeJs. handleFile downloads a file named in
 * a JSON parameter into the app's file directory when no non-empty copy exists, then opens it. The
 * page's progress indicator is shown when a load starts and hidden when it finishes.
 */
package cloud.melvono.xui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.action.thread.DownloadThread;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.api.service.LocationService;
import cloud.melvono.entity.ServerEntity;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.entity.AppInterface;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebView extends android.webkit.WebView implements LocationService.OnLocationComplete {
    /**
     * The hosting page, which supplies the progress indicator, the UI handler and activity
     * launching.
     */
    private BasePage page;
    public String qrUrl;
    /**
     * Incremented on every openFile call, whether or not the file opens.
     */
    public int isFinish;

    public WebView(final BasePage page) {
        super(page);
        this.page = page;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVerticalScrollBarEnabled(false);
        // 获取android的WebView设置
        WebSettings webSettings = getSettings();
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        // 支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 支持本地文件
        webSettings.setAllowFileAccess(true);
        // 支持缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 是否支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 是否显示缩放控件
        webSettings.setDisplayZoomControls(false);
        //更改设置MIXED_CONTENT_COMPATIBILITY_MODE解决Mixed Content问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some HTTP content. The setting exists only
            // on API 21 and later.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //该类是android上的js注入API
        AppInterface appInterface = new AppInterface(page, this);
        appInterface.setWebOnPicker(new MyWebOnPicker());
        // Scripts reach the bridge as window.App. Picker selections return through MyWebOnPicker.
        addJavascriptInterface(appInterface, "App");
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                page.hideProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                // A failure in showProgress is caught so that the page load still goes ahead.
                try {
                    page.showProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }
        });
    }

    // 转义单引号和反斜杠，避免拼接到 JS 字符串时被注入
    private static String escapeJs(String s) {
        // String.valueOf turns null into "null". Backslashes are doubled first so that the
        // backslashes added before quotes are not doubled again; for example a'b\c becomes
        // a\'b\\c.
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
    }

    public class MyWebOnPicker implements AppInterface.WebOnPicker {
        @Override
        public void picker(String callBack, String name, String id) {
            // callBack is used as the function name exactly as given. For example, the call
            // produces javascript:onPick('Open','3');.
            String newUrl = String.format("javascript:%s('%s','%s');", callBack, escapeJs(name), escapeJs(id));
            // Calling the superclass loadUrl skips this class's override, so there is no null
            // check or log line.
            WebView.super.loadUrl(newUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
        // A null URL is ignored but is still logged.
        if (url != null) {
            super.loadUrl(url);
        }
        SystemUtil.myLog("loadUrl：" + url);
    }

    public void loadHtml(String html) {
        if (html != null) {
            String content = "text/html";
            String charset = "UTF-8";
            // Relative links in the HTML resolve against the app server's URL; about:blank is used
            // as the history URL.
            loadDataWithBaseURL(ServerEntity.AppServer(page).getUrl(), html, content, charset, "about:blank");
        }
        SystemUtil.myLog("loadHtml：" + html);
    }


    // 开始定位
    public void startLocation() {
        // The result arrives later through locationComplete.
        BaseApplication.self.startLocation(this);
    }

    @Override
    public void locationComplete(BaseLocation location) {
        // A null location is dropped, and the page receives no callback.
        if (location != null) {
            final String address = location.getAddress();
            // Posting to the page's handler makes loadUrl run on the UI thread. Latitude and
            // longitude are inserted as they are, and only the address is escaped.
            page.handler.post(new Runnable() {
                @Override
                public void run() {
                    //传给web端
                    final String newUrl = String.format("javascript:LocationCallback('%s','%s','%s');", location.getLatitude(), location.getLongitude(), escapeJs(address));
                    //在子线程中保证主线程的web端执行该方法
                    Log.e("address", String.valueOf(address));
                    WebView.super.loadUrl(newUrl);
                }
            });
        }
    }

    public void downloadFile(String url, final File file, final DownloadThread.OnDownloadProgress pro) {
        // Progress callbacks are forwarded unchanged to pro, and start() runs the download on its
        // own thread.
        DownloadThread downloadPicThread = new DownloadThread(url, file, new DownloadThread.OnDownloadProgress() {
            @Override
            public void onProgress(MessageEntity.State state, int progress) {
                pro.onProgress(state, progress);
            }
        });
        downloadPicThread.start();
    }


    public void handleFile(String param) {
        SystemUtil.myLog("openFile：" + param);
        // An empty parameter does nothing.
        if (!TextUtils.isEmpty(param)) {
            String url = "";
            String name = "";
            try {
                // optString returns "" for a missing key, and invalid JSON leaves both values
                // empty, so either case ends without any action.
                JSONObject json = new JSONObject(param);
                url = json.optString("url");
                name = json.optString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                // Makes sure the target directory exists before the file path is built.
                SystemUtil.checkFile(SystemUtil.BaseDir() + "file/");
                final File file = new File(SystemUtil.BaseDir() + "file/" + name);
                // Rejects names that resolve outside the file directory; for example "../x.pdf"
                // returns without downloading.
                if (!isInsideDir(new File(SystemUtil.BaseDir() + "file/"), file)) {
                    return;
                }
                // A non-empty file already on disk is opened directly. A zero-length file is
                // downloaded again.
                if (file.exists() && file.length() > 0) {
                    openFile(file);
                } else {
                    downloadFile(url, file, new DownloadThread.OnDownloadProgress() {
                        @Override
                        public void onProgress(MessageEntity.State state, int progress) {
                            // Only a SUCCESS state opens the file; every other state is ignored.
                            if (state == MessageEntity.State.SUCCESS) {
                                openFile(file);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so that a sibling such as "file2" does not pass as being
            // inside "file". An IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private class MyDownLoad implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            page.startActivity(intent);
        }
    }

    /**
     * @Description:打开文件
     */
    private void openFile(File file) {
        isFinish++;
        // When no app can open the file, a message with what = 3 and a not-supported text is sent
        // to the page's handler.
        if (!FileUtil.openFile(page, file.getPath())) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "暂时不支持打开此格式的文件";
            page.handler.sendMessage(msg);
        }
    }

}
