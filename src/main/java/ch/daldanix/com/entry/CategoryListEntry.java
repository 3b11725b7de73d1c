/*
 * Holds the category list response: the common code and message, plus a list of categories that
 * each carry only a remark, which CategoryAdapter shows as the row text.
 */
package ch.daldanix.com.entry;

import java.util.List;

/**
 * 题库分类列表的返回
 */
public class CategoryListEntry extends CommonEntry {

    private List<CategoryEntry> data;

    public List<CategoryEntry> getData() {
        return data;
    }

    public void setData(List<CategoryEntry> data) {
        this.data = data;
    }

    public static class CategoryEntry {

        private String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
