package com.byh.library.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.byh.library.ioc.ViewUtils;

/**
 * Stand-in for the base library's BaseActivity: sets the content, injects the views and clicks,
 * then lets the screen build its title, views and data, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private SVProgressHUD mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        ViewUtils.inject(this);
        initTitle();
        initView();
        initData();
    }

    protected abstract void setRootView();

    protected abstract void initTitle();

    protected abstract void initView();

    protected abstract void initData();

    protected void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void showDiaLog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new SVProgressHUD(this);
        }
        mLoadingDialog.show();
    }

    protected void cancelDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
