/*
 * Runs the account flows end to end. RegisterActivity and LoginActivity send real HTTP requests
 * through Retrofit to a local AccountServer, and each test waits for the answer to appear as a
 * toast before it checks preferences and the next started screen. A new server is started before
 * each test on the port of the app's account_server_url and stopped after it. The last test drives
 * CompressTask directly to check how it routes a response, a cancelled call and an exception to a
 * ResponseCallback.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import app.listeners.CallHolder;
import app.listeners.CompressTask;
import net.NetCall;
import net.NetResponse;
import net.ResponseCallback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import service.LoginService;

/**
 * Register, login and the account screens against the account server stand-in, started on the
 * port that the app's base URL (R.string.account_server_url) names.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Started before each test and stopped after it, so its port is free again for the next test.
     */
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        // On a device Retrofit posts callbacks to the main thread; it picks that by java.vm.name
        // when its Platform class loads, so let it load as on Android (once per sandbox).
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        // The property is restored at once, so only Platform's static setup sees the changed name.
        System.setProperty("java.vm.name", vm);
        String url = RuntimeEnvironment.getApplication().getString(R.string.account_server_url);
        // The port comes from the URL, so the server listens where the app connects; the URL must
        // name a port explicitly, or getPort gives -1.
        server = new AccountServer(URI.create(url).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerRefusesEmptyFieldOrUnequalPasswords() {
        // The email is left empty, so the form is incomplete.
        RegisterActivity register = fillRegister("amy", "pw1", "pw1", "");
        register.submitButton.performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        // With the email filled in, the only remaining error is the password mismatch. Neither
        // attempt starts a screen.
        register.emailEditText.setText("amy@example.com");
        register.confirmPasswordEditText.setText("pw2");
        register.submitButton.performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerStoresTheNameButNotThePasswordAndOpensLoginShowingIt() {
        RegisterActivity register = register("bob", "secret", "bob@example.com");
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // Only the name is stored; no password entry exists afterwards.
        assertEquals("bob", register.userInfoPreferences.getString("username", null));
        assertNull(register.userInfoPreferences.getString("userpwd", null));

        // a password that an earlier version kept in clear is dropped, not shown
        register.userInfoPreferences.edit().putString("userpwd", "secret").commit();
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("bob", login.nameInput.getText().toString());
        assertEquals("", login.pwdInput.getText().toString());
        assertNull(login.userInfoPrefs.getString("userpwd", null));
    }

    @Test
    public void registeringTheSameNameAgainAnswersItExists() {
        // The first registration's started login intent is drained. The duplicate name then gets
        // the "exists" toast and starts nothing.
        shadowOf(register("cat", "pw", "cat@example.com")).getNextStartedActivity(); // its login screen
        RegisterActivity again = register("cat", "other", "cat2@example.com");
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loginWithWrongPasswordShowsTheServersRefusal() {
        shadowOf(register("dan", "right", "dan@example.com")).getNextStartedActivity(); // its login screen
        LoginActivity login = login("dan", "wrong");
        // The toast shows the server's refusal text as sent, and no username is stored.
        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(login.usernamePrefs.getString("username", null));
    }

    @Test
    public void loginStoresAccountAndOpensWelcomeShowingIt() {
        register("eve", "pw", "eve@example.com");
        LoginActivity login = login("eve", "pw");
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        String regTime = login.usernamePrefs.getString("regTime", null);
        // regTime must look like "yyyy-MM-dd HH:mm:ss", and isVip is stored as the string "false".
        assertTrue(regTime, regTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("false", login.usernamePrefs.getString("isVip", null));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals("eve", text(welcome, R.id.username));
        // With isVip "false", the welcome screen shows the plain-member label, and the other
        // fields repeat the stored account.
        assertEquals("普通用户", text(welcome, R.id.vip_status));
        assertEquals(regTime, text(welcome, R.id.reg_time));
        assertEquals("eve@example.com", text(welcome, R.id.bind_email));

        // The action bar's menu opens the member centre.
        Toolbar bar = welcome.findViewById(androidx.appcompat.R.id.action_bar);
        // performIdentifierAction runs the member item's handler just as a tap on the menu would.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.member, 0));
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class, next).setup().get();
        assertTrue(member.getWindow().getDecorView().isShown());
    }

    @Test
    public void loginScreensRegisterButtonOpensRegister() {
        LoginActivity login = openLogin();
        login.registerButton.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void compressTaskDeliversResponseFailureOrCanceled() {
        // A real Retrofit service is used only to produce Call objects for NetCall to wrap.
        LoginService service = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(GsonConverterFactory.create(new Gson())).build().create(LoginService.class);
        NetCall live = new NetCall(service.login("a", "b"));
        NetCall cancelled = new NetCall(service.login("a", "b"));
        // Cancelled up front, so its inner call reports that it was cancelled.
        cancelled.innerCall.cancel();
        NetResponse response = new NetResponse();
        List<String> got = new ArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(NetCall call, NetResponse r) {
                // Records whether the call is the live wrapper and whether the response is the
                // same object, comparing identity rather than equality.
                got.add((call == live) + " " + (r == response));
            }

            @Override
            public void onFailure(NetCall call, Throwable t) {
                got.add((call == live) + " " + t.getMessage());
            }
        };
        // Expected results: the live call with a response reaches onResponse with the same
        // objects; the cancelled call reaches onFailure with "Canceled" even though a response is
        // given; an exception reaches onFailure with its own message.
        new CompressTask(new CallHolder(live), callback, response, 3).run();
        new CompressTask(new CallHolder(cancelled), callback, response, 3).run();
        new CompressTask(new CallHolder(live), callback, new IOException("down"), 4).run();
        assertEquals(List.of("true true", "false Canceled", "true down"), got);
    }

    private static RegisterActivity fillRegister(String name, String pwd, String pwd2, String email) {
        // Fields are set directly, so the submit handler reads exactly these values.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.usernameEditText.setText(name);
        register.passwordEditText.setText(pwd);
        register.confirmPasswordEditText.setText(pwd2);
        register.emailEditText.setText(email);
        return register;
    }

    private static RegisterActivity register(String name, String pwd, String email) {
        RegisterActivity register = fillRegister(name, pwd, pwd, email);
        register.submitButton.performClick();
        // Blocks until the server's answer has been shown as a toast.
        awaitToast();
        return register;
    }

    /** Main screen's settings button, then the settings' account entry: the login screen it starts. */
    private static LoginActivity openLogin() {
        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class).setup().get();
        main.findViewById(R.id.main_settings).performClick();
        // The main screen's settings intent builds SettingsActivity, whose login preference then
        // starts LoginActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("login").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static LoginActivity login(String name, String pwd) {
        LoginActivity login = openLogin();
        login.nameInput.setText(name);
        login.pwdInput.setText(pwd);
        login.loginButton.performClick();
        awaitToast();
        return login;
    }

    /** Idles the main looper until the server's answer has been shown as a toast. */
    private static void awaitToast() {
        // Toasts are reset first, so only a toast that appears after this call ends the wait.
        ShadowToast.reset();
        // Up to 2000 rounds 10 ms apart, about 20 s. If no toast appears, it returns without
        // failing, and the caller's assertions report the problem.
        for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling the main looper runs Retrofit callbacks posted there, which is where the
            // toast is shown.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(WelcomeActivity welcome, int id) {
        return ((TextView) welcome.findViewById(id)).getText().toString();
    }
}
