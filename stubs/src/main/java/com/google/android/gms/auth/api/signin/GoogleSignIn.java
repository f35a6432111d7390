// Stand-in for Google sign-in (the service is not rebuilt; no network): the signed-in account is kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import io.dcloud.application.DCLoudApplicationImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    /** What the sign-in screen sends back: the account (JSON text of GoogleSignInAccount), or else a status code. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    static SharedPreferences prefs() {
        return DCLoudApplicationImpl.self().getContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    /**
     * The context argument is ignored in this stub, which reads the account JSON from the host
     * application's preferences. The Play services method reads its stored sign-in state through
     * the given context.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = prefs().getString(EXTRA_ACCOUNT, null);
        try {
            return json == null ? null : new GoogleSignInAccount(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** A completed task: the account the screen signed in (then kept as the last one), or the screen's failure; no account and no status is a cancel. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (json == null) {
            int code = data == null ? CommonStatusCodes.CANCELED : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        try {
            GoogleSignInAccount account = new GoogleSignInAccount(new JSONObject(json));
            prefs().edit().putString(EXTRA_ACCOUNT, json).apply();
            return Tasks.forResult(account);
        } catch (JSONException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
    }
}
