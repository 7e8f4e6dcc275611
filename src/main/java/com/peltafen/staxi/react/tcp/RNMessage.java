package com.peltafen.staxi.react.tcp;

/**
 * A message that TCPManager sends: its type and its bytes.
 */
public class RNMessage {
    public int type;
    public byte[] result;
}
