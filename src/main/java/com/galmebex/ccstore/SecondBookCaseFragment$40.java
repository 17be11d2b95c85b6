package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the update call's response. The parsed response is kept in updateResponse.
 */
final class SecondBookCaseFragment$40 implements ResponseListener {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$40(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onResponse(String response) {
        JSONObject message = null;
        try {
            message = new JSONObject(response);
            bookCase.globalValue.updateResponse = message;

            Log.d("SecondBookCase", "status : " + bookCase.globalValue.updateResponse.get("status").toString());

            // Only status 200 opens the local book. Any other status, or a parse failure, leaves
            // the screen unchanged.
            if (bookCase.globalValue.updateResponse.get("status").toString().equals("200")) {
                bookCase.openLocalBook();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
