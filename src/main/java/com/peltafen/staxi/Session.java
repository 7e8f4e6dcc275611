/*
 * A single instance, created when the class loads, carries one changeable token string, read and
 * set through get().
 */
package com.peltafen.staxi;

/**
 * The process-wide session, shared by the React modules.
 */
public class Session {
  private static final Session INSTANCE = new Session();
  /**
   * Stays null until setTokenKeyFireBase is first called.
   */
  private String tokenKeyFireBase;

  public static Session get() {
    return INSTANCE;
  }

  public String getTokenKeyFireBase() {
    return tokenKeyFireBase;
  }

  public void setTokenKeyFireBase(String tokenKeyFireBase) {
    this.tokenKeyFireBase = tokenKeyFireBase;
  }
}
