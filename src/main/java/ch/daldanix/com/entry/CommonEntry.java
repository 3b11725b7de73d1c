/*
 * Base of the response beans; fastjson fills code and message by property name, and CommonRequest
 * checks code against 200.
 */
package ch.daldanix.com.entry;

/**
 * 接口返回的公共部分: code 和 message
 */
public class CommonEntry {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
