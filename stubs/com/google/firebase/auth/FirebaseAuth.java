// Stand-in for Firebase Auth: an in-process sign-in state with one fixed local user.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public void signInAnonymously() {
        user = new FirebaseUser("local-user");
    }

    public void signOut() {
        user = null;
    }
}
