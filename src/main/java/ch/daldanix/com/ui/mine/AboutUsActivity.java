/*
 * Shows the About screen with a titled bar and a text view holding the app's version name.
 */
package ch.daldanix.com.ui.mine;

import android.widget.TextView;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;
import ch.daldanix.com.tool.AppTool;

import com.byh.library.base.BaseActivity;
import com.byh.library.ioc.ViewById;

public class AboutUsActivity extends BaseActivity {

    @ViewById(R.id.version)
    private TextView mVersion;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("关于我们").builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The version name from AppTool gets a "V " prefix, e.g. a name of 1.2 displays as "V
        // 1.2".
        mVersion.setText("V " + AppTool.getVersionName(this));
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_about_us);
    }

}
