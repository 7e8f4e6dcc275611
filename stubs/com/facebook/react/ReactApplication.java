// Stand-in for React Native's ReactApplication: the host that loads this code can't run on a desktop JVM.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
