/*
 * Registers a user by phone. The code button checks for an 11-character number, starts a countdown
 * on itself and posts the number to the SMS endpoint. The register button checks phone and code,
 * requires the agreement checkbox, then posts phone, code, password, device id and a source tag to
 * the signup endpoint. A 200 reply marks the user logged in, stores phone and device id in
 * preferences and moves to the main screen. The agreement line holds two tappable links that open
 * web pages. It extends plain Activity, so onCreate sets the layout and runs view injection
 * itself.
 */
package ch.daldanix.com.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import ch.daldanix.com.R;
import ch.daldanix.com.call.HttpAbnormalCallBack;
import ch.daldanix.com.entry.CommonEntry;
import ch.daldanix.com.tool.MobileTool;
import ch.daldanix.com.tool.MyCount;
import ch.daldanix.com.ui.MainActivity;
import ch.daldanix.com.ui.WebActivity;

import com.byh.library.http.HttpUtils;
import com.byh.library.ioc.OnClick;
import com.byh.library.ioc.ViewById;
import com.byh.library.ioc.ViewUtils;
import com.byh.library.tool.ToastTool;
import com.byh.library.util.PreferencesUtil;
import com.byh.library.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {

    @ViewById(R.id.register_phone)
    private ClearEditText mRegisterPhone;

    @ViewById(R.id.register_code)
    private ClearEditText mRegisterCode;
    @ViewById(R.id.register_password)
    private ClearEditText mRegisterPassword;

    @ViewById(R.id.register_code_button)
    private TextView mRegisterCodeButton;


    @ViewById(R.id.register_user_agreement)
    private TextView textView;
    @ViewById(R.id.cb)
    private CheckBox	checkBox;

    /**
     * Written by both the code button and the register button and read later inside the signup
     * callback, so the stored phone is whatever the field held at the most recent of those clicks.
     */
    private String mPhone;
    private String mCode;
    /**
     * Kept in a field so the success callback saves the same id that was sent in the request.
     */
    private String deviceId;
    /**
     * Null until the code button first passes the length check; onDestroy tests for null before
     * cancelling.
     */
    private MyCount mc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection must come after setContentView so the annotated ids resolve in the inflated
        // layout, and before initView, which uses the injected fields.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        mRegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus jumps to the code field only when the text is exactly 11 characters long,
                // e.g. on typing the 11th digit; shorter or longer text leaves focus where it is.
                if (s.toString().length() == 11) {
                    mRegisterCode.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String text="登录或注册即代表您同意用户协议和隐私政策";
        // Both phrases are four characters. In this 20-character sentence they sit at indices 11
        // and 16, so the spans cover 11 to 15 and 16 to 20, the latter ending at the string's end.
        int yonghuxieyi = text.indexOf("用户协议");
        int yinsizhengce = text.indexOf("隐私政策");
        SpannableString span = new SpannableString(text);
        // Each span overrides updateDrawState without calling super, so the link text takes only
        // the theme colour and gets no underline.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i("devlog", "onClick: ");
                WebActivity.start(RegisterActivity.this,"用户协议","http://api.app.example/terms");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_bg));

            }
        },yonghuxieyi,yonghuxieyi+"用户协议".length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i("devlog", "onClick: ");
                WebActivity.start(RegisterActivity.this,"隐私政策","http://api.app.example/site/privacy");

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_bg));
            }
        },yinsizhengce,yinsizhengce+"隐私政策".length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(span);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps at all; the white
        // highlight sets the background shown while a link is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.WHITE);
    }








    /**
     * 用户协议
     * @param registerUserAgreement
     */
    @OnClick(R.id.register_user_agreement)
    private void registerUserAgreementClick(TextView registerUserAgreement) {
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, UserAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * 注册
     * @param register
     */
    @OnClick(R.id.register)
    private void registerClick(TextView register) {
        // Phone is checked before code, so a single prompt names the first missing field; the
        // password is read only later in register.
        mCode = mRegisterCode.getEditableText().toString().trim();
        mPhone = mRegisterPhone.getEditableText().toString().trim();
        if (ToastTool.checkStrEmpty(this, mPhone, "请输入手机号")) {
            return;
        }
        if (ToastTool.checkStrEmpty(this, mCode, "请输入验证码")) {
            return;
        }
        register();
    }

    private void register() {
        // The checkbox is tested after the field checks, so the agreement prompt appears only once
        // phone and code are both filled.
        if (!checkBox.isChecked()) {
            Toast.makeText(RegisterActivity.this, "请确认是否同意服务协议", Toast.LENGTH_SHORT).show();
            return;
        }
        deviceId =MobileTool.getUniquePsuedoID();
        Map<String, Object> params = new HashMap<>();
        params.put("telephone", mPhone);
        params.put("device_no", deviceId);
        params.put("code", mCode);
        params.put("password", mRegisterPassword.getEditableText().toString().trim());
        // The same fixed source value "A" goes with every signup request from this screen.
        params.put("source", "A");
        HttpUtils.with ( RegisterActivity.this )
                .post ()
                .addParams ( params )
                .url("http://api.app.example/signup")
                .execute(new HttpAbnormalCallBack<CommonEntry>() {
                    @Override
                    public void onSuccess(CommonEntry result) {
                        // Only code 200 counts as success; any other code shows the server's
                        // message and leaves the user on this screen.
                        if(result.getCode()==200){
                            PreferencesUtil.getInstance(RegisterActivity.this).setLogin(true);
                            PreferencesUtil.getInstance(RegisterActivity.this).saveParam("phone",mPhone);
                            PreferencesUtil.getInstance(RegisterActivity.this).saveParam("deviceId",deviceId);
                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, MainActivity.class);//成功后页面跳转
                            startActivity(intent);
                            // Finishing removes registration from the back stack, so going back
                            // from the main screen does not return here.
                            finish();
                        }else{
                            ToastTool.toastByTag(RegisterActivity.this,result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                       // Every request exception produces the same network-unavailable toast,
                       // whatever its cause.
                       ToastTool.toastByTag(RegisterActivity.this,"网络不可用");
                    }
                });
    }




    /**
     * 验证码
     */
    @OnClick(R.id.register_code_button)
    private void registerCodeButtonClick(TextView registerCodeButton) {
        mPhone = mRegisterPhone.getText().toString().trim();

        // Only the length is tested, so any 11-character input passes. A failing number neither
        // starts the countdown nor sends a request.
        if (mPhone.length() != 11) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            //倒计时
            mc = new MyCount(60000, 1000,mRegisterCodeButton);
            // The countdown starts before the SMS request is sent and is not tied to its outcome,
            // so it runs on even when the request fails.
            mc.start();
            getCode();
        }
    }




    private void getCode() {
        Map<String, Object> params = new HashMap<> ();
        params.put("telephone", mPhone);
        HttpUtils.with (RegisterActivity.this)
                .post ()
                .addParams (params)
                .url("http://api.app.example/sms")
                .execute(new HttpAbnormalCallBack<CommonEntry>() {
                    @Override
                    public void onSuccess(CommonEntry result) {
                        // Only a 200 reply shows the server message; other codes show nothing to
                        // the user.
                        if(result.getCode()==200){
                            ToastTool.toastByTag(RegisterActivity.this,result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastTool.toastByTag(RegisterActivity.this,"网络不可用");
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // The timer exists only if the code button was used with a valid number, hence the null
        // check before cancel.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

}
