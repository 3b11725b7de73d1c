package ch.daldanix.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;
import ch.daldanix.com.tool.MobileTool;

import com.byh.library.util.PreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the app against the backend stand-in, reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;
    private static int phones;
    private static long lastTap;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Robolectric's MediaPlayer plays only the media announced to it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.tiku.example/audio/2.mp3"), new MediaInfo(3000, 200));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.tiku.example/audio/10.mp3"), new MediaInfo(1000, 0));
    }

    /** Points the app at a port where nothing listens. */
    protected static void unplugTheBackend() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    protected static String newPhone() {
        return String.format("1390000%04d", ++phones);
    }

    /** Signs a new phone up as RegisterActivity does, and returns it. */
    protected static String signIn() throws Exception {
        String phone = newPhone();
        String device = MobileTool.getUniquePsuedoID();
        post("/sms", "telephone=" + phone);
        post("/signup", "telephone=" + phone + "&device_no=" + device + "&code=" + smsCode(phone));
        PreferencesUtil preferences = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        preferences.setLogin(true);
        preferences.saveParam("phone", phone);
        preferences.saveParam("deviceId", device);
        return phone;
    }

    /** The code in the last SMS to the phone, read as a person reads it. */
    protected static String smsCode(String phone) {
        return server.lastSms(phone).replaceAll("\\D*(\\d{6}).*", "$1");
    }

    /** Answers a question as the signed-in phone. */
    protected static void answer(String phone, String id, String answer) throws Exception {
        post("/ch/answer", "phone=" + phone + "&deviceId=" + MobileTool.getUniquePsuedoID()
                + "&question_id=" + id + "&answer=" + answer);
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        connection.getInputStream().close();
    }

    /** Runs the main looper until the condition holds, while replies come back from the stand-in. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForText(Activity activity, int id, String text) throws Exception {
        waitFor(() -> text(activity, id).contains(text));
    }

    /** The screen under test. */
    protected Activity screen;

    protected boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected int image(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A tap a second after the last one (of any test: the clock starts again in each), so that no double-click guard drops it. */
    protected static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(lastTap + 1000 - SystemClock.uptimeMillis(), 0)));
        lastTap = SystemClock.uptimeMillis();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
