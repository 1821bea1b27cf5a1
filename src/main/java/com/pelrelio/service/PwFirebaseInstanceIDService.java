/*
 * Handles Firebase instance-ID token refreshes by storing the new token in the private
 * "SHAREDPERENCES_NAME" preferences file under "sp_key_gcm_token".
 */
package com.pelrelio.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelrelio.myutil.log.Logger;

public class PwFirebaseInstanceIDService extends FirebaseInstanceIdService {
  @Override
  public void onTokenRefresh() {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Logger.log("GCM Refreshed token received");

    saveToken(refreshedToken);
  }

  private void saveToken(String token) {
    SharedPreferences preferences =
        this.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
    // commit writes to storage synchronously before returning.
    preferences.edit().putString("sp_key_gcm_token", token).commit();
  }
}
