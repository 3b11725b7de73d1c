/*
 * Response whose data is one plain string, alongside the common code and message.
 */
package ch.daldanix.com.entry;

/**
 * 随机题目的返回, data 为题目的ID
 */
public class RandomEntry extends CommonEntry {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
