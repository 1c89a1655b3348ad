/*
 * Drives the login, register, country-picker and password-reset screens under Robolectric against
 * StandInServer, which is started before and stopped after each test. Robolectric does not launch
 * the activities a screen starts, so each child screen is built from the intent its parent
 * started, and results are handed back by hand. Verification codes are read from the server once
 * it has recorded one for the address. Each test ends with a login that must lead to the serial
 * selection screen.
 */
package com.SoldeLor.nl100.account;

import static com.SoldeLor.nl100.account.Ui.tap;
import static com.SoldeLor.nl100.account.Ui.text;
import static com.SoldeLor.nl100.account.Ui.type;
import static com.SoldeLor.nl100.account.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CountryActivity;
import com.SoldeLor.nl100.activity.FindPasswordActivity;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.RegisterActivity;
import com.SoldeLor.nl100.activity.SelectSerialActivity;
import com.SoldeLor.nl100.utils.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Registering an account and resetting a forgotten password, both opened from the login screen,
 * each proved by a login with the new credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        shadowOf(app).grantPermissions(PermissionUtils.BLUETOOTH);
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Peeks rather than pops the for-result intent, so that returnResult can later pop the same
     * intent and match the result to its request; fails when the started screen is not of the
     * given type.
     */
    private <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of child back to the screen that started it. */
    private static void returnResult(Activity from, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // The popped intent carries the request code, which lets the parent route the child's
        // result code and data to its onActivityResult.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    private void logInOpensSerials(String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.tv_password, password);
        tap(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(SelectSerialActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithCodeAndCountryThenLogIn() {
        tap(login, R.id.tv_more);
        tap(login, R.id.btn_register);
        RegisterActivity register = open(RegisterActivity.class, login);
        type(register, R.id.et_account, "new@example.com");
        tap(register, R.id.btn_get_code);
        // The code is recorded only after the tap, so this polls until the server holds a code for
        // the address before the code is typed.
        waitFor(() -> StandInServer.lastVerificationCode("new@example.com") != null);
        type(register, R.id.et_auth_code, StandInServer.lastVerificationCode("new@example.com"));
        type(register, R.id.et_password, "new12345");
        type(register, R.id.et_second_password, "new12345");

        tap(register, R.id.tv_country);
        CountryActivity country = open(CountryActivity.class, register);
        // Typing "ger" must filter the list to exactly one row; pinning that count makes row 0
        // Germany, which the field check below relies on.
        type(country, R.id.cet_country, "ger");
        ListView list = country.findViewById(R.id.lv_country);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // The country pick comes back as an activity result; until it is handed back, the register
        // screen's country field is not filled.
        returnResult(register, country);
        assertEquals("Germany", text(register, R.id.tv_country));

        tap(register, R.id.btn_register);
        waitFor(register::isFinishing);
        // The register screen's result carries the new account, which the login screen must put
        // into its account field.
        returnResult(login, register);
        assertEquals("new@example.com", text(login, R.id.et_account));
        logInOpensSerials("new@example.com", "new12345");
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        tap(login, R.id.tv_forget_psd);
        // The reset screen is started without a request for a result, so it is built from
        // getNextStartedActivity rather than through open().
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(find, R.id.et_account, "demo@example.com");
        tap(find, R.id.btn_get_code);
        waitFor(() -> StandInServer.lastVerificationCode("demo@example.com") != null);
        // A wrong code first: the server must reject it with the toast below and the screen must
        // stay open, before the real code is typed and commit is tapped again.
        type(find, R.id.et_auth_code, "wrong");
        // Login trims what is typed, so the new password must be kept trimmed too.
        type(find, R.id.et_password, "fresh123 ");
        type(find, R.id.et_second_password, "fresh123 ");
        tap(find, R.id.btn_commit);
        waitFor(() -> "Incorrect or expired verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());

        type(find, R.id.et_auth_code, StandInServer.lastVerificationCode("demo@example.com"));
        tap(find, R.id.btn_commit);
        waitFor(find::isFinishing);
        assertEquals(app.getString(R.string.set_password_success), ShadowToast.getTextOfLatestToast());
        // The new password and the code travel in the body, not in the address.
        assertTrue(StandInServer.requests().contains("POST erp.vendor-one.example/api/open/findPassword -> 200"));
        logInOpensSerials("demo@example.com", "fresh123 ");
    }
}
