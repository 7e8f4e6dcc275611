/*
 * Build and version facts that the running application reports about itself.
 */
package com.peltafen.staxi;

public interface IApplication {
  boolean isDebug();

  String getBuildType();

  int getVersionCode();

  String getVersionName();

  int getLibVersionCode();
}
