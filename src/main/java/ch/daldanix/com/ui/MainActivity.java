/*
 * Hosts three tab fragments in main_content, puts an About link in the title bar and opens
 * AnswerActivity for random questions. showTab keeps one fragment visible at a time and tells the
 * category button over EventBus whether it works. It posts CategoryInformationEvent when the first
 * tab is shown and CategoryTextViewEvent for the other two. The first showing of the first tab is
 * signalled from the fragment lifecycle callback rather than from showTab.
 */
package ch.daldanix.com.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;
import ch.daldanix.com.event.CategoryInformationEvent;
import ch.daldanix.com.event.CategoryTextViewEvent;
import ch.daldanix.com.ui.answer.AnswerActivity;
import ch.daldanix.com.ui.fragment.NotAnsweredFragment;
import ch.daldanix.com.ui.fragment.RankFragment;
import ch.daldanix.com.ui.fragment.WrongAnsweredFragment;
import ch.daldanix.com.ui.mine.AboutUsActivity;

import com.byh.library.base.BaseActivity;
import com.byh.library.ioc.OnClick;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页面: 未答题、错题集、排行榜三个页面, 以及随机答题
 */
public class MainActivity extends BaseActivity {

    /**
     * The array order must match the mapping in tabClick: 0 not answered, 1 wrong, 2 rank.
     */
    private final Fragment[] mFragments = {new NotAnsweredFragment(), new WrongAnsweredFragment(), new RankFragment()};

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("题库")
                .hideLeftIcon()
                .setRightText("关于")
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AboutUsActivity.class);
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {
        // 未答题页面在 onCreateView 中注册 EventBus, 页面创建好之后再让它加载分类
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Comparing by identity limits the event to the first fragment; it fires each time
                // that fragment's view is created.
                if (f == mFragments[0]) {
                    EventBus.getDefault().post(new CategoryInformationEvent());
                }
            }
        }, false);
        showTab(0);
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.tab_not_answered, R.id.tab_wrong, R.id.tab_rank})
    private void tabClick(View tab) {
        // Any id other than the first two maps to 2.
        showTab(tab.getId() == R.id.tab_not_answered ? 0 : tab.getId() == R.id.tab_wrong ? 1 : 2);
    }

    @OnClick(R.id.main_random)
    private void randomClick(View random) {
        startActivity(AnswerActivity.class);
    }

    /**
     * 每个页面只添加一次, 之后只显示或隐藏
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            if (fragment.isAdded()) {
                // Only added fragments can be hidden; fragments not yet added are skipped.
                transaction.hide(fragment);
            }
        }
        if (mFragments[index].isAdded()) {
            transaction.show(mFragments[index]);
            EventBus.getDefault().post(index == 0 ? new CategoryInformationEvent() : new CategoryTextViewEvent());
        } else {
            transaction.add(R.id.main_content, mFragments[index]);
            // A newly added first tab posts nothing here; its event comes from the lifecycle
            // callback once its view exists.
            if (index != 0) {
                EventBus.getDefault().post(new CategoryTextViewEvent());
            }
        }
        // commitNow runs the transaction at once, so isAdded is up to date on the next call and
        // the view-created callback fires during it.
        transaction.commitNow();
    }
}
