/*
 * Tests the HTTP request classes against a StubServer started afresh for each test: register with
 * a code read back from the server, login, user changes, refusals, and the login-timeout broadcast
 * sent for an unknown token. Reply records how each callback ended, and await runs the main looper
 * until onResultFinished marks it done. HttpController.init points requests at the server's base
 * URL before any request is made.
 */
package com.talviren.httplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.talviren.httplib.http.HttpController;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.config.ErrorStatus;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.response.UserResponse;
import com.talviren.httplib.own.type.CodeType;
import com.talviren.httplib.own.type.GenderType;
import com.talviren.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The request classes against the server stand-in: the envelope, the success/failure split and
 * the token-expired broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLibTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl reports it to HttpController.
        server = StubServer.start(0);
        HttpController.init(RuntimeEnvironment.getApplication(), server.baseUrl(), "0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the callback's reply, running the main looper that xUtils posts it to. */
    static <R extends Reply<?>> R await(R reply) {
        // Polls for up to 10 s, idling the main looper because the callbacks are posted there; a
        // transport error recorded by onResultError is rethrown once done.
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no reply", reply.done);
        if (reply.error != null) {
            throw new AssertionError(reply.error);
        }
        return reply;
    }

    /** Records how a request ended. */
    static class Reply<T extends BaseResponse> extends ResultCallback<T> {
        /**
         * Set last, in onResultFinished, so await returns only after result or error is filled.
         */
        boolean done;
        boolean success;
        T result;
        Throwable error;

        Reply() {
            super(null);
        }

        @Override
        public void onResultSuccess(T r) {
            // Both success and failure store the response, so a refused request still carries the
            // server's message.
            result = r;
        }

        @Override
        public void onResultFailure(T r) {
            result = r;
        }

        @Override
        public boolean onResultError(Throwable ex, ErrorStatus status) {
            error = ex;
            return false;
        }

        @Override
        public void onResultFinished(boolean ok) {
            success = ok;
            done = true;
        }
    }

    private void sendRegisterCode(String phone) {
        Reply<BaseResponse> sent = new Reply<BaseResponse>() { };
        HttpHelper.getUserRequest().sendCode(phone, CodeType.REGIST, null, null, sent);
        // On failure the server's message becomes the assertion message.
        assertTrue(await(sent).result.getReMsg(), sent.success);
    }

    private String registerAndLogin(String phone, String password) {
        sendRegisterCode(phone);
        Reply<UserResponse> registered = new Reply<UserResponse>() { };
        // The code sent for this phone is read back from the server, as the user would read it
        // from the message.
        HttpHelper.getUserRequest().register(phone, password, server.lastCode(phone), null, null, registered);
        assertTrue(await(registered).success);
        Reply<UserResponse> login = new Reply<UserResponse>() { };
        HttpHelper.getUserRequest().login(phone, password, login);
        assertTrue(await(login).success);
        // The token comes from the login response and authorises later user calls.
        return login.result.getUserInfo().getToken();
    }

    @Test
    public void registerLoginAndChangeTheUser() {
        String token = registerAndLogin("13900000001", "secret1");
        Reply<UserResponse> modified = new Reply<UserResponse>() { };
        // The change is checked by reading the user back, not by the modify response.
        HttpHelper.getUserRequest().modifyUser(token, "小蓝", GenderType.MALE, null, "2020-01-02", modified);
        assertTrue(await(modified).success);
        Reply<UserResponse> info = new Reply<UserResponse>() { };
        HttpHelper.getUserRequest().getUserInfo(token, info);
        assertTrue(await(info).success);
        assertEquals("小蓝", info.result.getUserInfo().getNickName());
        assertEquals("13900000001", info.result.getUserInfo().getPhone());
    }

    @Test
    public void aWrongCodeOrPasswordIsRefusedWithTheServersMessage() {
        sendRegisterCode("13900000002");
        Reply<UserResponse> wrongCode = new Reply<UserResponse>() { };
        // A code other than the one the server sent; the refusal still returns a response with a
        // message.
        HttpHelper.getUserRequest().register("13900000002", "secret2", "abcdef", null, null, wrongCode);
        assertFalse(await(wrongCode).success);
        assertNotNull(wrongCode.result.getReMsg());

        // A fresh phone keeps this registration apart from the one above.
        registerAndLogin("13900000003", "secret3");
        Reply<UserResponse> wrongPassword = new Reply<UserResponse>() { };
        HttpHelper.getUserRequest().login("13900000003", "other", wrongPassword);
        assertFalse(await(wrongPassword).success);
        assertNotNull(wrongPassword.result.getReMsg());
    }

    @Test
    public void anUnknownTokenEndsInTheLoginTimeoutBroadcast() {
        final AtomicReference<String> heard = new AtomicReference<>();
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the request so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.set(intent.getAction());
            }
        }, new IntentFilter("com.talviren.bluervoice.LOGIN_TIMEOUT"));
        Reply<UserResponse> info = new Reply<UserResponse>() { };
        HttpHelper.getUserRequest().getUserInfo("no-such-token", info);
        assertFalse(await(info).success);
        // The broadcast is delivered through the main looper, so it is idled again after the reply
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.talviren.bluervoice.LOGIN_TIMEOUT", heard.get());
    }
}
