/*
 * Covers RegisterActivity: the code button's phone check and countdown, the field and agreement
 * checks on sign-up, a refused and an accepted SMS code, and the two agreement links. Valid codes
 * are read from the server's last SMS to the phone through smsCode, as a person would read them.
 */
package ch.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ch.daldanix.com.ui.MainActivity;
import ch.daldanix.com.ui.WebActivity;
import ch.daldanix.com.ui.login.RegisterActivity;
import ch.daldanix.com.ui.login.UserAgreementActivity;

import com.byh.library.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    /**
     * Built when JUnit creates the test instance, so each test method gets a fresh screen.
     */
    private final Activity register = Robolectric.setupActivity(RegisterActivity.class);

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    @Test
    public void codeButtonChecksThePhoneThenCountsDownAndSendsTheCode() throws Exception {
        // Seven digits are refused as a phone number before anything is sent.
        type(R.id.register_phone, "1390000");
        tap(register.findViewById(R.id.register_code_button));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        type(R.id.register_phone, phone);
        tap(register.findViewById(R.id.register_code_button));
        // The countdown label starts at once, before the server's reply brings the sent toast.
        assertTrue(text(register, R.id.register_code_button).matches("\\d+秒后重新获取"));
        waitForToast("验证码已发送");
        // The code that smsCode extracts must appear in the SMS text itself.
        assertTrue(server.lastSms(phone).contains(smsCode(phone)));
    }

    @Test
    public void signUpChecksEachFieldAndTheAgreement() {
        // Fields are checked in the order phone, code, agreement, and each tap stops at the first
        // one missing.
        tap(register.findViewById(R.id.register));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.register_phone, newPhone());
        tap(register.findViewById(R.id.register));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.register_code, "123456");
        tap(register.findViewById(R.id.register));
        // The password is not checked before the agreement and is still empty here.
        assertEquals("请确认是否同意服务协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSmsCodeSignsInAndAWrongOneIsRefused() throws Exception {
        String phone = newPhone();
        type(R.id.register_phone, phone);
        tap(register.findViewById(R.id.register_code_button));
        waitForToast("验证码已发送");
        ((CheckBox) register.findViewById(R.id.cb)).setChecked(true);
        // Picks a six-digit code sure to differ from the real one: 000000, or 111111 when that is
        // the real code.
        type(R.id.register_code, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        tap(register.findViewById(R.id.register));
        waitForToast("验证码错误");
        type(R.id.register_code, smsCode(phone));
        type(R.id.register_password, "secret7");
        tap(register.findViewById(R.id.register));
        // A successful sign-up finishes the screen and starts MainActivity.
        waitFor(register::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        PreferencesUtil preferences = PreferencesUtil.getInstance(register);
        assertTrue(preferences.isLogin());
        assertEquals(phone, preferences.getParam("phone"));
        // The server stored the password typed on the form.
        assertEquals("secret7", server.passwordOf(phone));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        TextView agreement = (TextView) register.findViewById(R.id.register_user_agreement);
        // Spans come in text order: the first opens the terms and the second the privacy page,
        // each in WebActivity.
        ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        String[][] pages = {{"用户协议", "http://api.app.example/terms"}, {"隐私政策", "http://api.app.example/site/privacy"}};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(agreement);
            Intent web = nextStarted(register);
            Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            assertEquals(pages[i][0], text(page, R.id.title_center));
            assertEquals(pages[i][1], shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        }
        // A plain click on the view, which does not go through the spans, starts
        // UserAgreementActivity, and that screen loads the same terms page.
        tap(agreement);
        Activity terms = Robolectric.buildActivity(UserAgreementActivity.class, nextStarted(register)).setup().get();
        assertEquals("http://api.app.example/terms", shadowOf((WebView) terms.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
