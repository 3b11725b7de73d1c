/*
 * Shows the user agreement page inside a WebView under a titled navigation bar. The page is loaded
 * in onCreate after the base class has run, and the WebView settings enable JavaScript and DOM
 * storage and fit the content to a single column.
 */
package ch.daldanix.com.ui.login;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;

import com.byh.library.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        // The lookup comes right after super.onCreate, so the layout from setRootView must already
        // be set by then, or no WebView is found.
        WebView webView = findViewById(R.id.wv);
        webView.loadUrl("http://api.app.example/terms");
        // The settings are applied on the same WebView just after loadUrl is called, while the
        // page is still loading.
        WebSettings s = webView.getSettings();
        s.setBuiltInZoomControls(true);
        s.setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        s.setBlockNetworkImage(false);
        s.setDomStorageEnabled(true);//设置适应Html5
        s.setLoadsImagesAutomatically(true);
        s.setSupportZoom(false);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(false);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //设置适应屏幕
        s.setDisplayZoomControls(false); //不显示webview缩放按钮
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle ("用户协议").builder ();
    }

    @Override
    protected void initData() {
        Map<String, Object> params = new HashMap<> ();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setRootView() {
        setContentView ( R.layout.activity_user_agfreement );
    }


}
