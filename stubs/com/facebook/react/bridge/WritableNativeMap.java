// Stand-in for React Native's WritableNativeMap: its native map can't load on a desktop JVM, so the
// values are kept in a HashMap and can be read back.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> mValues = new HashMap<>();

  @Override
  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  public String getString(String name) {
    return (String) mValues.get(name);
  }

  public int getInt(String name) {
    return (Integer) mValues.get(name);
  }
}
