/*
 * Checks LoginActivity: that it is the launcher entry, its field checks and the screens its
 * buttons start. It also checks the version label on the about screen. No backend reply is
 * awaited. Each check reads the latest toast or the next started intent straight after a tap.
 */
package ch.daldanix.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import ch.daldanix.com.ui.MainActivity;
import ch.daldanix.com.ui.login.ForgetPassActivity;
import ch.daldanix.com.ui.login.LoginActivity;
import ch.daldanix.com.ui.login.RegisterActivity;
import ch.daldanix.com.ui.mine.AboutUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensTheLoginScreenWhichAsksForThePhone() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity, so the test fails if another activity becomes
        // the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // With both fields empty, the phone is checked first.
        tap(login.findViewById(R.id.login));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginChecksBothFieldsThenOpensTheMainScreen() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("13900000000");
        tap(login.findViewById(R.id.login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        // Any non-empty password gets past the checks. The started intent is read straight after
        // the tap, without waiting for a reply.
        tap(login.findViewById(R.id.login));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(login.findViewById(R.id.right_text));
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(login.findViewById(R.id.login_forget_pass));
        Intent forget = nextStarted(login);
        assertEquals(ForgetPassActivity.class.getName(), forget.getComponent().getClassName());
        // Built from the intent the button started, so any extras it carries reach the screen as
        // they would on a device.
        Activity forgetPass = Robolectric.buildActivity(ForgetPassActivity.class, forget).setup().get();
        assertEquals("忘记密码", text(forgetPass, R.id.title_center));
    }

    @Test
    public void aboutShowsTheVersionName() {
        Activity about = Robolectric.setupActivity(AboutUsActivity.class);
        // The label puts "V " before the app's version name.
        assertEquals("V 1.0.0", text(about, R.id.version));
    }
}
