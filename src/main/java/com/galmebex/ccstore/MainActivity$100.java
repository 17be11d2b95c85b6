package com.galmebex.ccstore;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Listener that handles receiving messages from the search bar
 */
final class MainActivity$100 implements TextView.OnEditorActionListener {
final MainActivity activity;
    MainActivity$100(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView aTextView, int actionID, KeyEvent event) {
       // Identifier of the action; 6 is the "done" action
        Log.d("MainActivity", "actionId:" + String.valueOf(actionID));
        // Only IME_ACTION_DONE refreshes the list, and only when the search box holds text. An
        // empty query does nothing and shows no message.
        if (String.valueOf(actionID).equals("6")) {
            if(activity.searchInput.getText().length()>0){
                activity.refreshBookList(Boolean.TRUE);
            }
        }
        // Returning false keeps the editor's default handling of the done action.
        return false;
    }
}
