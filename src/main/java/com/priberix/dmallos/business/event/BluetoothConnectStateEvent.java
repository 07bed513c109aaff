/*
 * Carries a numeric code and a text connection state, both set by the constructor and kept in
 * public fields.
 */
package com.priberix.dmallos.business.event;

public class BluetoothConnectStateEvent {
    public String connectState;
    public int code;

    public BluetoothConnectStateEvent(int code, String connectState) {
        this.code = code;
        this.connectState = connectState;
    }
}
