/*
 * Sends a request for the answer notes and publishes a successful result on EventBus, so any
 * subscribed screen can update.
 */
package ch.daldanix.com.request;

import android.content.Context;

import ch.daldanix.com.call.HttpCallBack;
import ch.daldanix.com.entry.QuestionListEntry;

import com.byh.library.http.HttpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 多个页面共用的请求
 */
public class CommonRequest {

    /**
     * 重新获取答题记录, 结果发到默认的 EventBus 上
     */
    public static void getAnswerNotes(Context context) {
        HttpUtils.with(context)
                .post()
                .url("http://api.quizapp.example/ch/notes")
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                    }

                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        // Only code 200 is posted; any other code is ignored in the same way as an
                        // error.
                        if (result.getCode() == 200) {
                            EventBus.getDefault().post(result);
                        }
                    }
                });
    }
}
