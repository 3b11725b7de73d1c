/*
 * Lets subclasses handle every error through onError(Exception) alone; any raw response text is
 * dropped on the way.
 */
package ch.daldanix.com.call;

/**
 * 不需要原始返回内容的回调: 出错时只给出异常
 */
public abstract class HttpAbnormalCallBack<T> extends HttpCallBack<T> {

    @Override
    public abstract void onError(Exception e);

    @Override
    public void onError(Exception e, String result) {
        onError(e);
    }
}
