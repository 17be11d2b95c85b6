// Stand-in for the in-app billing helper's result (see IabHelper).
package com.galmebex.iab.udniablib.util;

public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * Keeps the message without the library's appended response description.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
