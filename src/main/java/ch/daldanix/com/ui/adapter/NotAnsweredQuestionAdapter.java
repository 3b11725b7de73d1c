/*
 * Renders each question row from its id, remark and title, e.g. id "12", remark "成语" and title "X"
 * give "#12 【成语】X"; a null field prints as "null".
 */
package ch.daldanix.com.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ch.daldanix.com.entry.QuestionEntry;
import ch.daldanix.com.recycleradapter.BHBaseAdapter;

/**
 * 未回答题目的列表
 */
public class NotAnsweredQuestionAdapter extends BHBaseAdapter<QuestionEntry> {

    public NotAnsweredQuestionAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    protected void convert(TextView row, QuestionEntry item, int position) {
        row.setText("#" + item.getId() + " 【" + item.getRemark() + "】" + item.getTitle());
    }
}
