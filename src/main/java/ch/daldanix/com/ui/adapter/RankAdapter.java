/*
 * Renders ranking rows numbered from 1 by position, e.g. position 0 with rtotal 5 gives "1.
 * <telephone>  答对 5 题"; notice rows never reach this.
 */
package ch.daldanix.com.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ch.daldanix.com.entry.RankEntry;
import ch.daldanix.com.recycleradapter.BHBaseAdapter;

/**
 * 排行榜的列表
 */
public class RankAdapter extends BHBaseAdapter<RankEntry.RankBean> {

    public RankAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    protected void convert(TextView row, RankEntry.RankBean item, int position) {
        row.setText((position + 1) + ". " + item.getTelephone() + "  答对 " + item.getRtotal() + " 题");
    }
}
