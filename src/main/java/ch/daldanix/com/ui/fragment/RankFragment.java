/*
 * Shows the ranking list from the rank endpoint in a pull-to-refresh list with load more turned
 * off. onCreateView sets up the list in initView and then loads once through initData, and each
 * pull-to-refresh calls initData again after one second. Every successful load replaces the whole
 * list, so only refresh brings in new data.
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
import ch.daldanix.com.entry.RankEntry;
import ch.daldanix.com.recycleradapter.BHBaseAdapter;
import ch.daldanix.com.ui.adapter.RankAdapter;
import ch.daldanix.com.ui.login.RegisterActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.byh.library.http.HttpUtils;
import com.byh.library.tool.ToastTool;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 排行榜界面的Fragment
 */

public class RankFragment extends Fragment {

    private View view;
    private RankAdapter mRankAdapter;
    private XRecyclerView mXRecyclerView;
    private Context mContext;
    private SVProgressHUD mSVP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rank, container, false);
        mXRecyclerView = view.findViewById(R.id.rank_recyclerview);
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
        // No paging here: each load asks for the whole ranking, so the empty onLoadMore below does
        // no work.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mRankAdapter = new RankAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setAdapter(mRankAdapter);

        /**
         * xRecyclerview上每一项的点击监听
         */
        mRankAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            // Rows have no click action.
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {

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

    private void initData(){
        mSVP.show();
        String url = "http://api.questionbank.example/" + "ch/rank";
        HttpUtils.with(getActivity()).post()
                .url(url)
                .execute(new HttpCallBack<RankEntry>() {
                    @Override
                    public void onSuccess(RankEntry result) {
                        mSVP.dismiss();
                        // Code 200 clears and refills the list, and the empty view appears when
                        // the ranking came back with no entries.
                        if (result.getCode() == 200) {
                            mRankAdapter.clearData();
                            mRankAdapter.addData(result.getData());
                            mRankAdapter.notifyDataSetChanged();
                            if (mRankAdapter.getData().size() == 0) {
                                mRankAdapter.setEmptyView();
                            }
                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(getActivity(), "请重新登录");
                            startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from", "1"));
                        }
                    }
                    @Override
                    public void onError(Exception e, String result) {
                        // The adapter's error view replaces the list.
                        mSVP.dismiss();
                        mRankAdapter.setErrorView();
                    }
                });
    }
}
