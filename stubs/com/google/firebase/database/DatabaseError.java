// Stand-in for Firebase Realtime Database errors: nothing ever fails in memory, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
