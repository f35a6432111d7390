// Stand-in for Google sign-in's account (the service is not rebuilt).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONObject;

/** Read from {"id", "idToken", "email", "displayName", "photoUrl"}; absent keys are null. */
public class GoogleSignInAccount {
    private final JSONObject json;

    GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    private String get(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getId() {
        return get("id");
    }

    public String getIdToken() {
        return get("idToken");
    }

    public String getEmail() {
        return get("email");
    }

    public String getDisplayName() {
        return get("displayName");
    }

    public Uri getPhotoUrl() {
        String url = get("photoUrl");
        return url == null ? null : Uri.parse(url);
    }
}
