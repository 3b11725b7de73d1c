/*
 * Login screen with a navigation bar whose right-hand text opens registration, plus tap handlers
 * bound by annotation to the login button and the forgot-password link. A login tap is dropped if
 * it comes too soon after the last one. It then reads the phone and password fields and stops at
 * the first empty one. If both are filled, it moves to the main screen. The forgot-password tap
 * opens ForgetPassActivity.
 */
package ch.daldanix.com.ui.login;

import android.view.View;
import android.widget.TextView;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;
import ch.daldanix.com.ui.MainActivity;

import com.byh.library.base.BaseActivity;
import com.byh.library.ioc.OnClick;
import com.byh.library.ioc.ViewById;
import com.byh.library.tool.DoubleClick;
import com.byh.library.tool.ToastTool;
import com.byh.library.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Filled by the library's ViewById injection from the layout set in setRootView, and read only
     * inside loginClick.
     */
    @ViewById(R.id.login_phone)
    private ClearEditText mLoginPhone;

    @ViewById(R.id.login_password)
    private ClearEditText mLoginPassword;


    /**
     * Hold the trimmed input from the latest accepted login tap; they are overwritten on each tap
     * that passes the double-click guard.
     */
    private String mPhone;
    private String mPassword;

    @Override
    protected void initTitle() {
        // The left icon is hidden, so this screen has no back control in its bar; the right text
        // "注册" is the only way to reach RegisterActivity from here.
        new DefaultNavigationBar.Builder ( this )
                .setTitle ( "登录" )
                .setRightText("注册")
                .hideLeftIcon()
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(RegisterActivity.class);
                    }
                })
        .builder ();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setRootView() {
        setContentView ( R.layout.activity_login );
    }


    @OnClick(R.id.login)
    private void loginClick(TextView login) {
        // Taps judged too fast by DoubleClick are ignored entirely, so nothing is read or checked
        // for them.
        if (!DoubleClick.isFastDoubleClick()) {
            // Both values are trimmed first, so input made only of spaces becomes an empty string
            // before the checks.
            mPhone = mLoginPhone.getEditableText ().toString ().trim ();
            mPassword = mLoginPassword.getEditableText ().toString ().trim ();

            // A true result from checkStrEmpty ends the tap. The phone is checked before the
            // password, so when both are blank only the phone prompt applies.
            if (ToastTool.checkStrEmpty (this, mPhone, "请输入手机号")) {
                return;
            }
            if (ToastTool.checkStrEmpty (this, mPassword, "请输入密码")) {
                return;
            }
            login ();
        }
    }

    /**
     * Reached only after both fields pass the checks in loginClick; it ends by opening
     * MainActivity.
     */
    private void login() {
        Map<String, Object> params = new HashMap<> ();
        startActivity (MainActivity.class);
    }
    @OnClick ( R.id.login_forget_pass )
    private void loginForgetPasswordClick(TextView loginForgetPassword) {
        startActivity ( ForgetPassActivity.class );
    }


}
