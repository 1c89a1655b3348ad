package com.SoldeLor.nl100.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.net.response.LoginResponse2;
import com.SoldeLor.nl100.net.response.SerialResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The app's requests go through HttpClient to the backend stand-in, and its answers reach the
 * callers' listeners and error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until done holds, for at most about 10 s (answers come from OkHttp's threads). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the bound; each round idles the main looper first, so
        // callbacks posted from other threads run before the condition is checked again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that turned true during the last sleep
        // still passes.
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void splashSerialReloginSavesConfigAndProduct() throws Exception {
        FlApplication app = (FlApplication) RuntimeEnvironment.getApplication();
        PreferencesUtil.setSerPreferences(app, "nc10000031");
        PreferencesUtil.setPassPreferences(app, "sn000031");
        // The launcher intent starts the splash screen the way the app's entry point would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // An empty product string means the login answer has not been handled yet.
        runUntil(() -> !CommCache.getProduct(app).isEmpty());

        assertEquals("ND301", CommCache.getProduct(app));
        assertEquals("{\"Config\":[1,2,50]}", CommCache.getConfig(app));
        // Log entries read as method, host and path, an arrow, then the HTTP status.
        assertTrue(StandInServer.requests().contains("POST erp.vendor-one.example/api/product/login -> 200"));
    }

    @Test
    public void tokenOfSerialLoginOpensMemberCallsOnMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("serialNum", "nb10000011");
        params.put("password", "sn000011");
        params.put("clientType", "app");
        // The POST's answer text is parsed as LoginResponse2, and its token is put into
        // FlApplication.sToken before the serial list is requested.
        String login = request(SdkConstants.URL_SERIAL_LOGIN, params, true);
        FlApplication.sToken = new Gson().fromJson(login, LoginResponse2.class).getData().getToken();

        SerialResponse serials = new Gson().fromJson(request(SdkConstants.URL_GET_SERIAL, new HashMap<>(), false), SerialResponse.class);

        assertEquals(200, serials.getCode());
        assertEquals("nb10000011", serials.getData().get(0).getSerialnumber());
        assertEquals("[1,2]", serials.getData().get(0).getConfig());
    }

    /** Sends a request as the callers do (listener set after it) and returns the text handed to onSuccess. */
    private static String request(String url, Map<String, String> params, boolean post) throws InterruptedException {
        // The request goes out before the listener exists; the answer is read only after runUntil
        // has turned the main looper.
        HttpClient client = new HttpClient.Builder().setUrl(url).create();
        if (post) {
            client.requestPost(params);
        } else {
            client.requestGet(params);
        }
        String[] answer = new String[1];
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // onSuccess must arrive on the main looper; an assertion failing here fails the
                // test from inside the looper's idle.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answer[0] = data;
            }

            @Override
            public void onFailure(String errorMsg) {
                // The prefix keeps a failure apart from any success text, so the callers' later
                // assertions fail with the error message visible.
                answer[0] = "failure: " + errorMsg;
            }
        });
        runUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void errorAnswerShowsServerPromptInUserLanguage() throws Exception {
        FlApplication app = (FlApplication) RuntimeEnvironment.getApplication();
        PreferencesUtil.setSerPreferences(app, "zz99999999");
        PreferencesUtil.setLanguagePreferences(app, "CN");

        AppFileUtil.checkBaseData(app);
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("序列号不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.requests().contains("GET erp.vendor-one.example/api/open/prompt -> 200"));
    }

    @Test
    public void expiredLoginAsksToLogInAgain() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The dialog shows the app's own token_is_incorrect string for code 402, not the text
        // passed in.
        StringUtils.getPromptForMultiLanguage(activity, 402, "Login expired");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.token_is_incorrect),
                ((TextView) dialog.findViewById(R.id.tv_common_dialog_hint)).getText().toString());
        // The right button of the two-button dialog is what leads to the login screen.
        dialog.findViewById(R.id.btn_common_dialog_double_right).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
