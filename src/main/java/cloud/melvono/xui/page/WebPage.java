/*
 * Shows a page that hosts a WebView and fills it from the launching Intent's extras. Session
 * cookies are cleared before the view is built. The "url" extra is loaded and the "html" extra is
 * rendered, so when both are present the html load comes last. A successful result from a child
 * activity is handed back to this page's caller, and the page then closes.
 */
package cloud.melvono.xui.page;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.xui.view.WebView;

public class WebPage extends BasePage {
	public WebView webView;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Session cookies are dropped before any content loads, so this page does not reuse a
		// session from an earlier page.
		cookieManager.removeSessionCookie();				
		webView=new WebView(this);
		addView(webView);
		
		String title=getIntent().getStringExtra("title");
		if(title != null)
			setTitle(title);
		
		String path=getIntent().getStringExtra("url");
		if(path!=null) {	
			// qrUrl is set on the view before loading, so a non-null qrUrl makes the path load
			// unchanged instead of going through CloudUtil.GetURL.
			webView.qrUrl=getIntent().getStringExtra("qrUrl");
			// 扫码识别出的外部网址原样打开
			webView.loadUrl(webView.qrUrl != null ? path : CloudUtil.GetURL(this, path));
		}
		
		String html=getIntent().getStringExtra("html");
		if(html!=null){
			webView.loadHtml(html);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);			
			if (resultCode == RESULT_OK && data!=null) { //-1
				// The reply Intent carries only the returned data URI, with no action and no
				// extras. A cancelled result, or one with no data, leaves the page open.
				Intent intent = new Intent(null, data.getData());  
				setResult(RESULT_OK, intent); 
				finish();
				
			}		
	}
	
}
