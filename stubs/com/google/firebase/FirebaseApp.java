// Stand-in for Firebase's FirebaseApp: the served one needs the Play services libraries' merged
// resources and the app's Firebase project settings, which this build doesn't have. initializeApp sets
// up the default app that FirebaseInstanceId needs.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  private static FirebaseApp sDefaultApp;
  private final Context mApplicationContext;

  private FirebaseApp(Context applicationContext) {
    mApplicationContext = applicationContext;
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    sDefaultApp = new FirebaseApp(context.getApplicationContext());
    return sDefaultApp;
  }

  public static synchronized FirebaseApp getInstance() {
    if (sDefaultApp == null) {
      throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
    return sDefaultApp;
  }

  public Context getApplicationContext() {
    return mApplicationContext;
  }
}
