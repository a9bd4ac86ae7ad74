/*
 * Reads values from the default SharedPreferences, taking each key from a resource id. For
 * booleans and strings the default value also comes from a resource id.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class GameSettings {
   
   private Resources resources;
   private SharedPreferences preferences;
   
   public GameSettings(Context context) {
      resources = context.getResources();
      preferences = PreferenceManager.getDefaultSharedPreferences(context);
   }
   
   public SharedPreferences getSharedPreferences() {
      return preferences;
   }
   
   public boolean getBoolean(int settingKeyId, int settingDefaultValueId) {
      String key = resources.getString(settingKeyId);
      boolean defaultValue = resources.getBoolean(settingDefaultValueId);
      return preferences.getBoolean(key, defaultValue);
   }
   
   public String getString(int settingKeyId, int settingDefaultValueId) {
      String key = resources.getString(settingKeyId);
      String defaultValue = resources.getString(settingDefaultValueId);
      return preferences.getString(key, defaultValue);
   }
   
   /**
    * Unlike the other getters, this one takes the default as a value rather than as a resource id.
    */
   public long getLong(int keyId, long defaultValue) {
      String key = resources.getString(keyId);
      return preferences.getLong(key, defaultValue);
   }
}
