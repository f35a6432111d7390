// Stand-in for Google sign-in's client (the service is not rebuilt; no network).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Starts the sign-in screen; its answer is read with GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName()).putExtra("requestEmail", options.requestEmail);
    }

    /**
     * Does the same as signOut here; the real client also revokes the access the app was granted,
     * so the next sign-in asks for consent again.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.prefs().edit().remove(GoogleSignIn.EXTRA_ACCOUNT).apply();
        return Tasks.forResult(null);
    }
}
