// Stand-in for the Kaltura player SDK's KPError: a plain error carrying its message.
package com.kaltura.playersdk.types;

public class KPError {
    private String mMessage;

    public KPError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "KPError: " + mMessage;
    }
}
