/*
 * Shows a list of T as single TextView rows, or one notice row in their place. A non-null mNotice
 * switches the count, the view type and the binding into notice mode. setEmptyView and
 * setErrorView enter that mode and refresh the list. addData and clearData leave it without
 * refreshing, so callers must call notifyDataSetChanged after them. Subclasses only fill in the
 * row text through convert.
 */
package ch.daldanix.com.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的基础适配器: 一行一个文字项; 没有数据或加载出错时只显示一行提示
 */
public abstract class BHBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * @param position 该行在 RecyclerView 中的位置(XRecyclerView 的刷新头算第 0 行)
         */
        void onItemClick(BHBaseAdapter adapter, View view, int position);
    }

    private static final int TYPE_NOTICE = 1;

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    /**
     * getData returns this list itself, so changes made through it reach the adapter directly.
     */
    private final List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private String mNotice;

    public BHBaseAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    /**
     * 设置一行显示的文字
     */
    protected abstract void convert(TextView row, T item, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public List<T> getData() {
        return mData;
    }

    public void addData(List<T> data) {
        mNotice = null;
        mData.addAll(data);
    }

    public void clearData() {
        mNotice = null;
        mData.clear();
    }

    public void setEmptyView() {
        mNotice = "暂无数据";
        notifyDataSetChanged();
    }

    public void setErrorView() {
        mNotice = "加载失败，请下拉刷新";
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mNotice != null ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep recycled notice rows, which get no click listener, apart from
        // item rows, which do.
        return mNotice != null ? TYPE_NOTICE : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        if (viewType != TYPE_NOTICE) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position comes from the RecyclerView, so with a header in front it
                        // is one more than the mData index: row 3 is item 2.
                        mOnItemClickListener.onItemClick(BHBaseAdapter.this, v, mRecyclerView.getChildAdapterPosition(v));
                    }
                }
            });
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        if (mNotice != null) {
            row.setText(mNotice);
        } else {
            // Here position is this adapter's own index, so it matches mData directly in item
            // mode.
            convert(row, mData.get(position), position);
        }
    }
}
