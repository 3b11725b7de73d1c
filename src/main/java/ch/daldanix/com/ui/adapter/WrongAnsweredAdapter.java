/*
 * Adds nothing to NotAnsweredQuestionAdapter: rows, clicks and notice rows behave the same.
 */
package ch.daldanix.com.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * 错题集的列表, 每行和未回答题目的一样
 */
public class WrongAnsweredAdapter extends NotAnsweredQuestionAdapter {

    public WrongAnsweredAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
