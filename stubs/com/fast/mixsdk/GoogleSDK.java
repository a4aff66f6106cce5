// Stand-in for the Google sign-in and Google Play billing services the channel wraps (no Google service here).
// Sign-in signs in the stand-in account; billing answers unpaid unless a test's own call sets it paid.
package com.fast.mixsdk;

import android.app.Activity;
import android.util.Log;

import com.fast.mixsdk.model.pay.FastPayParams;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSDK {
    private static final String TAG = "GoogleSDK";
    private static final GoogleSDK INSTANCE = new GoogleSDK();

    /** The Google account the stand-in signs in; blank means the person cancels the sign-in. */
    public static String account = "standin.player@gmail.com";
    private boolean paid;
    private String signedIn;

    public interface InitListener {
        void initSuc(String msg);

        void initFailed(String msg);
    }

    public interface LoginListener {
        void loginSuc(String uid, String token);

        void loginFailed(String msg);
    }

    public interface LogoutListener {
        void logoutSuc(String msg);
    }

    public interface PayListener {
        void paySuc(String msg);

        void payFailed(String msg);
    }

    public static GoogleSDK getInstance() {
        return INSTANCE;
    }

    public void initSDK(Activity activity, InitListener listener) {
        listener.initSuc("Google SDK initialized");
    }

    /** The uid is the account's own (the same each time); the token is new for every sign-in. */
    public void login(LoginListener listener) {
        if (account == null || account.trim().isEmpty()) {
            listener.loginFailed("sign-in cancelled");
            return;
        }
        signedIn = account;
        String uid = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString();
        listener.loginSuc(uid, UUID.randomUUID().toString());
    }

    public void logout(LogoutListener listener) {
        String who = signedIn;
        signedIn = null;
        listener.logoutSuc(who == null ? "not signed in" : who + " signed out");
    }

    /** Sets what billing answers next: a test's own call only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(FastPayParams params, PayListener listener) {
        if (paid) {
            listener.paySuc("purchased: " + params);
        } else {
            listener.payFailed("not paid: " + params);
        }
    }

    public void getLoginExtension(String data) {
        Log.i(TAG, "login extension: " + data);
    }
}
