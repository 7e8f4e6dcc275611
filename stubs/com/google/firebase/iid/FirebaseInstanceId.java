// Stand-in for Firebase's FirebaseInstanceId: its token server can't be had here. The token is made once
// for this install (random) and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final String PREFERENCES = "com.google.firebase.iid";
  private static final String TOKEN = "token";
  private final Context mContext;

  private FirebaseInstanceId(Context context) {
    mContext = context;
  }

  public static FirebaseInstanceId getInstance() {
    return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
  }

  public Task<InstanceIdResult> getInstanceId() {
    SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String token = preferences.getString(TOKEN, null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      preferences.edit().putString(TOKEN, token).apply();
    }
    final String result = token;
    return Tasks.forResult(new InstanceIdResult() {
      @Override
      public String getToken() {
        return result;
      }
    });
  }
}
