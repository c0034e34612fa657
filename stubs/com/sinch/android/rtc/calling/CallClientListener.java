// Stands in for the Sinch Android SDK's CallClientListener (com.sinch.android.rtc.calling.CallClientListener).
package com.sinch.android.rtc.calling;

public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call call);
}
