/*
 * Question list response; CommonRequest posts it on the default EventBus when its code is 200.
 */
package ch.daldanix.com.entry;

import java.util.List;

/**
 * 题目列表的返回
 */
public class QuestionListEntry extends CommonEntry {

    private List<QuestionEntry> data;

    public List<QuestionEntry> getData() {
        return data;
    }

    public void setData(List<QuestionEntry> data) {
        this.data = data;
    }
}
