/*
 * Shows the activity_vip layout under a title bar whose default back icon finishes the page;
 * initView and initData do nothing.
 */
package ch.daldanix.com.ui.mine;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;

import com.byh.library.base.BaseActivity;

/**
 * 开通VIP的页面; 暂不支持购买, VIP专属题目仍不能查看
 */
public class VipActivity extends BaseActivity {

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_vip);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("开通VIP").builder();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
