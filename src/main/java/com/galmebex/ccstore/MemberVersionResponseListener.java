/*
 * Compares the terms-of-service version the member agreed to with the latest version in the reply,
 * and decides whether login can finish. When the versions differ, the user is either flagged
 * through claimState while on the home page or sent to the terms page. When they match, login is
 * marked successful and the activity completes it. Null replies and non-200 statuses only show a
 * toast.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class MemberVersionResponseListener implements ApiRequestTask.ResponseListener {
    final MainActivity activity;
    /**
     * Compared by exact string equality with the reply's ver, so a null or differently formatted
     * value counts as a mismatch.
     */
    final String localVersion;

    MemberVersionResponseListener(MainActivity activity, String localVersion) {
        this.activity = activity;
        this.localVersion = localVersion;
    }

    @Override
    public final void onResponse(String response) {
        try {
            if (null != response) {
                JSONObject jObjectStringData = new JSONObject(response);
                String statusCode = jObjectStringData.get("status").toString();

                // 成功回來
                if (statusCode.equals("200")){

                    Log.d("MainActivity", "content : " + response);
                    Log.d("MainActivity", "同意之服務條款版本：" + localVersion);
                    Log.d("MainActivity", "最新服務條款版本：" + jObjectStringData.get("ver").toString());

                    // 檢查會員條款版本
                    Log.d("MainActivity", "20190108 準備開始");

                    // Example: a server ver of "3" and a localVersion of "2" differ, so login does
                    // not complete here; equal strings go to the success branch.
                    if (!jObjectStringData.get("ver").toString().equals(localVersion)) {
                        if (Constants.TRUE) {
                            if (activity.globalValue.getReaderType() == PageTypes.PageType.HomeFragment) {
                                Log.d("MainActivity", "20190108 亞太專案 & 在 HomeFragment");
                                // Only sets a string flag; the page does not change and login is
                                // left unfinished.
                                activity.globalValue.claimState = "true";
                            } else {
                                Log.d("MainActivity", "20190108 從會員頁登入");
                                // Hides the progress bar, then opens the terms page under the
                                // member page type.
                                activity.globalValue.progressBar.setVisibility(View.GONE);
                                FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.Fragment_Member,
                                        TermsOfServiceFragment.newInstance(), TermsOfServiceFragment.getPageType());
                            }
                        } else {
                            Log.d("MainActivity", "20190108 從會員頁登入");
                            activity.globalValue.progressBar.setVisibility(View.GONE);
                            FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.Fragment_Member,
                                    TermsOfServiceFragment.newInstance(), TermsOfServiceFragment.getPageType());
                        }
                    } else {
                        Log.d("MainActivity", "20190108 服務條款版本 OK");

                        // member login success
                        activity.globalValue.accountList = null;
                        activity.globalValue.loginSuccess = true;
                        activity.onLoginComplete();
                    }
                } else {
                    Toast.makeText(activity.getApplication(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity.getApplication(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
