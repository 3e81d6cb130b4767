// Stand-in for FirebaseUI Auth: builds an intent for the local SignInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private int theme;

        public SignInIntentBuilder setTheme(int styleRes) {
            theme = styleRes;
            return this;
        }

        /**
         * Providers are ignored here, unlike FirebaseUI, which offers sign-in with the providers
         * it is given.
         */
        public SignInIntentBuilder setProviders(String... providers) {
            return this;
        }

        public Intent build() {
            return new Intent().setClassName("xyz.kushal.wallmax", SignInActivity.class.getName())
                    .putExtra("theme", theme);
        }
    }
}
