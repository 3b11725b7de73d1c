package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the XRecyclerView library: wraps the adapter with a refresh header at position 0
 * and a load-more footer at the end. A pull down at the top refreshes; coming to rest on the last
 * row loads more while loading more is enabled and the list is not at its end.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeader;
    private final TextView mFooter;
    private LoadingListener mLoadingListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingData;
    private boolean mNoMore;
    private String mLoadingText = "正在加载...";
    private String mNoMoreText = "没有更多了";
    private float mPullStartY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = row(context, "正在刷新...");
        mFooter = row(context, mLoadingText);
        showRow(mHeader, false);
    }

    private static TextView row(Context context, String text) {
        TextView row = new TextView(context);
        row.setPadding(0, 24, 0, 24);
        row.setText(text);
        return row;
    }

    private static void showRow(View row, boolean show) {
        row.setVisibility(show ? VISIBLE : GONE);
    }

    /** The stand-in has one look for every style: a centred line of text. */
    public void setRefreshProgressStyle(int style) {
        mHeader.setGravity(Gravity.CENTER);
    }

    /** The stand-in has one look for every style: a centred line of text. */
    public void setLoadingMoreProgressStyle(int style) {
        mFooter.setGravity(Gravity.CENTER);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        showRow(mFooter, enabled);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setFootViewText(String loading, String noMore) {
        mLoadingText = loading;
        mNoMoreText = noMore;
        mFooter.setText(mNoMore ? noMore : loading);
    }

    public void refreshComplete() {
        mRefreshing = false;
        showRow(mHeader, false);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        mLoadingData = false;
        mFooter.setText(mLoadingText);
    }

    public void setNoMore(boolean noMore) {
        mLoadingData = false;
        mNoMore = noMore;
        mFooter.setText(noMore ? mNoMoreText : mLoadingText);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new WrapAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = event.getRawY() - mPullStartY;
                // at the top while the refresh header is the first row laid out
                boolean atTop = getChildCount() == 0 || getChildAdapterPosition(getChildAt(0)) == 0;
                // A refresh starts only when the finger is lifted after a pull of more than 80 dp
                // with the first row at the top, and the header then simply appears; the library's
                // refresh header instead grows with the drag and shows its arrow and state while
                // the finger moves.
                if (mPullStartY >= 0 && atTop && mLoadingListener != null && !mRefreshing
                        && pulled > 80 * getResources().getDisplayMetrics().density) {
                    mRefreshing = true;
                    showRow(mHeader, true);
                    mLoadingListener.onRefresh();
                }
                mPullStartY = -1;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !mLoadingMoreEnabled
                || mLoadingData || mRefreshing || mNoMore || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            mLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> mAdapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            // This stub passes only a whole data-set change from the wrapped adapter on to the
            // wrapper; the library's observer also passes on item range inserts, removals, changes
            // and moves.
            mAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

            });
        }

        @Override
        public int getItemCount() {
            // The footer is counted here even while loading more is disabled, when it is only
            // hidden; the library leaves the footer out of the count in that case.
            return mAdapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return position == getItemCount() - 1 ? TYPE_FOOTER : mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // a fresh holder each time; the one header or footer row moves into it when bound
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(container) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
                mAdapter.onBindViewHolder(holder, position - 1);
                return;
            }
            View row = viewType == TYPE_HEADER ? mHeader : mFooter;
            if (row.getParent() != holder.itemView) {
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                ((ViewGroup) holder.itemView).addView(row);
            }
        }
    }
}
