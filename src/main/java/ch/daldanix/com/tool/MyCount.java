/*
 * Counts down on a TextView button; the text the button had when this object was built is restored
 * at the end, so create it before changing that text. Each tick disables the button and shows
 * whole seconds, e.g. 59999 ms gives 59.
 */
package ch.daldanix.com.tool;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码按钮的倒计时: 显示剩余秒数, 结束后按钮恢复可用
 */
public class MyCount extends CountDownTimer {

    private final TextView mButton;
    private final CharSequence mText;

    public MyCount(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        mText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setEnabled(true);
        mButton.setText(mText);
    }
}
