/*
 * A plain bean for one list row; id stays a string and is printed after "#" by
 * NotAnsweredQuestionAdapter, and QuestionDetail.QuestionBean extends it.
 */
package ch.daldanix.com.entry;

/**
 * 题目列表中的一项
 */
public class QuestionEntry {

    private String id;
    private String remark;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
