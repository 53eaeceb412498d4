package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's IdpResponse (not served): the result of SignInActivity. Its error code
 * is 0 (none): the stand-in has no network step that could fail.
 */
public class IdpResponse {

    static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";

    private final int errorCode;

    private IdpResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    /** null when the sign-in screen was left with Back. */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_ERROR_CODE) ? null : new IdpResponse(data.getIntExtra(EXTRA_ERROR_CODE, 0));
    }

    public int getErrorCode() {
        return errorCode;
    }
}
