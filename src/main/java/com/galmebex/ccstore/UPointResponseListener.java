/*
 * Handles the remaining-points reply. On status 200 it parses remain_u_point and stores it,
 * rounded to one decimal, in the shared chapterPoints. It then shows that value with the 點 suffix
 * on the chapter fragment's current page label and pops the back stack. Other statuses and a null
 * reply show a toast, and errors are only printed.
 */
package com.galmebex.ccstore;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class UPointResponseListener implements ApiRequestTask.ResponseListener {

    UPointResponseListener(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public final void onResponse(String response) {
        double remainingPoints;
        try {
            if(response != null) {
                JSONObject json = new JSONObject(response);
                if(json.getString("status").equals("200")) {
                    try {
                        remainingPoints = Double.parseDouble(json.getString("remain_u_point").toString());
                        // ##.0 rounds half-even to one decimal, and Locale.US keeps a point as the
                        // separator so parseDouble can read the text back; e.g. 12.345 gives 12.3,
                        // and 0.5 formats as .5 and is stored as "0.5".
                        activity.globalValue.chapterPoints = String.valueOf(Double.parseDouble(new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US)).format(remainingPoints)));
                        // The fragment must be a NovelChapterFragment. Any other type throws
                        // here, and the exception is only printed.
                        NovelChapterFragment chapterFragment = (NovelChapterFragment)fragment;
                        // currentPage2 must be a valid index into pageLabels; the label shows the
                        // rounded value just stored.
                        chapterFragment.pageLabels[chapterFragment.currentPage2].setText(chapterFragment.globalValue.chapterPoints + " 點");
                        // The back stack is popped only after the label update succeeds; any
                        // exception before this line leaves the current screen in place.
                        activity.globalValue.fragmentManager.popBackStack();
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
    }

    final MainActivity activity;
    final Fragment fragment;
}
