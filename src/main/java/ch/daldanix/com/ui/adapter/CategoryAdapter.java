/*
 * Adapts a category list for an AdapterView, one text row per entry showing its remark.
 */
package ch.daldanix.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.daldanix.com.entry.CategoryListEntry;

import java.util.List;

/**
 * 题库分类对话框的列表
 */
public class CategoryAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The list passed in is kept, not copied, so changes to it show after notifyDataSetChanged.
     */
    private final List<CategoryListEntry.CategoryEntry> mList;

    public CategoryAdapter(Context context, List<CategoryListEntry.CategoryEntry> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryListEntry.CategoryEntry getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; it is always a TextView because this adapter inflates
        // only simple_list_item_1.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getRemark());
        return row;
    }
}
