/*
 * Shows the forgot-password screen with a titled navigation bar and its layout. The data and view
 * hooks are empty, so the screen only displays that layout.
 */
package ch.daldanix.com.ui.login;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;

import com.byh.library.base.BaseActivity;

public class ForgetPassActivity extends BaseActivity {
    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle ("忘记密码").builder ();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setRootView() {
        setContentView (R.layout.activity_forget_pass);
    }
}
