/*
 * Runnable that reports a connection failure to the callback held by its GooglePay$3 listener.
 */
package com.ey.sdk.google.pay;

class GooglePay$3$1 implements Runnable {
    public final GooglePay$3 stateListener;

    public GooglePay$3$1(GooglePay$3 stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        stateListener.callback.onConnectFailed();
    }
}
