// Stand-in for the ShareSDK web bridge (cn.sharesdk.js), a sharing service not served by a
// package registry: it only keeps the page's own WebViewClient on the view.
package cn.sharesdk.js;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareSDKUtils {

	public static void prepare(WebView webView, WebViewClient client) {
		webView.setWebViewClient(client);
	}
}
