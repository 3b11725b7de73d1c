/*
 * Shows a web page under a title bar; start() packs the title and url into the Intent, and
 * initTitle and initData read them back by the same keys.
 */
package ch.daldanix.com.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;

import com.byh.library.base.BaseActivity;
import com.byh.library.ioc.ViewById;

/**
 * 带标题的网页
 */
public class WebActivity extends BaseActivity {

    @ViewById(R.id.wv)
    private WebView mWebView;

    public static void start(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url));
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_user_agfreement);
    }

    @Override
    protected void initTitle() {
        // The title comes from the launching Intent and is null when no "title" extra was given.
        new DefaultNavigationBar.Builder(this).setTitle(getIntent().getStringExtra("title")).builder();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // A missing "url" extra yields null here.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
