/*
 * Shows the user's wrongly answered questions from the wrong endpoint in a pull-to-refresh list
 * without paging, and tapping one opens its analysis. initData fetches the whole list and replaces
 * the adapter's contents. It runs when the view is created, after a one-second delay on each
 * pull-to-refresh, and whenever a RefreshWrongQuestionDataEvent is posted while the view exists.
 */
package ch.daldanix.com.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.daldanix.com.R;
import ch.daldanix.com.call.HttpCallBack;
import ch.daldanix.com.entry.QuestionListEntry;
import ch.daldanix.com.event.RefreshWrongQuestionDataEvent;
import ch.daldanix.com.recycleradapter.BHBaseAdapter;
import ch.daldanix.com.ui.adapter.WrongAnsweredAdapter;
import ch.daldanix.com.ui.answer.AnalysisActivity;
import ch.daldanix.com.ui.login.RegisterActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.byh.library.http.HttpUtils;
import com.byh.library.tool.ToastTool;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 错题库界面的Fragment
 */

public class WrongAnsweredFragment extends Fragment {

    private View view;
    private WrongAnsweredAdapter mWrongAnsweredAdapter;
    private XRecyclerView mXRecyclerView;
    private Context mContext;
    private SVProgressHUD mSVP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wrong_answered, container, false);
        // Registered here and unregistered in onDestroyView. While registered, a
        // RefreshWrongQuestionDataEvent reloads the list.
        EventBus.getDefault().register(this);
        mXRecyclerView = view.findViewById(R.id.wrong_answered_recyclerview);
        mContext = getActivity();
        mSVP = new SVProgressHUD(mContext);

        initView();
        initData();
        return view;
    }

    /**
     * xRecyclerview的设置
     */
    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        // No paging: every load asks for the complete list, so the empty onLoadMore below does no
        // work.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mWrongAnsweredAdapter = new WrongAnsweredAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setAdapter(mWrongAnsweredAdapter);

        /**
         * xRecyclerview上每一项的点击监听
         */
        mWrongAnsweredAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                // Positions run one ahead of data indexes, so position 1 opens data item 0.
                // AnalysisActivity gets its id, with from passed as the string "1".
                startActivity(new Intent(getActivity(), AnalysisActivity.class).putExtra("from", "1")
                        .putExtra("id", mWrongAnsweredAdapter.getData().get(position - 1).getId()));
            }
        });

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Waits one second, then reloads; refreshComplete runs once the request has been
                // started, not when it returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initData();
                        mXRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {

            }
        });

    }

    private void initData() {
        mSVP.show();
        String url = "http://api.questionbank.example/" + "ch/wrong";
        HttpUtils.with(getActivity()).post()
                .url(url)
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        mSVP.dismiss();
                        // Code 200 clears and refills the list, and the empty view appears when no
                        // questions came back.
                        if (result.getCode() == 200) {
                            mWrongAnsweredAdapter.clearData();
                            mWrongAnsweredAdapter.addData(result.getData());
                            mWrongAnsweredAdapter.notifyDataSetChanged();
                            if (mWrongAnsweredAdapter.getData().size() == 0) {
                                mWrongAnsweredAdapter.setEmptyView();
                            }
                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(getActivity(), "请重新登录");
                            startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from", "1"));
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        mSVP.dismiss();
                        // The adapter's error view replaces the list.
                        mWrongAnsweredAdapter.setErrorView();
                    }
                });
    }
    /**
     * Delivered on the main thread, where initData can use the HUD and adapter. The event's
     * contents are not read: any post triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(RefreshWrongQuestionDataEvent refreshWrongQuestionDataEvent) {
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so no reloads are triggered once the view
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
