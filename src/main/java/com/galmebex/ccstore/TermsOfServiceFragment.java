/*
 * Fetches the terms text with the login token as cookie and keeps the agree button disabled until
 * a "200" reply has filled the text and the version. Agreeing sends a second request to the same
 * endpoint and completes the login on MainActivity at once, without waiting for that reply.
 * Declining sends nothing, logs out and goes back.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONObject;

/**
 * The member terms page of the login: shows the server's current terms. Agreeing stores that
 * version for the member and completes the login; declining logs out.
 */
public final class TermsOfServiceFragment extends Fragment {
    private String version;

    public static TermsOfServiceFragment newInstance() {
        return new TermsOfServiceFragment();
    }

    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.LoginTermsOfService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // readerType is static, so it marks this page globally before the view even exists.
        MyGlobalValue.readerType = getPageType();
        View rootView = inflater.inflate(R.layout.fragment_terms_of_service, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        final TextView contentText = (TextView) rootView.findViewById(R.id.TermsOfService_content);
        final View agreeButton = rootView.findViewById(R.id.TermsOfService_agree);
        // Disabled until the terms reply succeeds, so the member cannot agree to terms that were
        // never shown.
        agreeButton.setEnabled(false);

        ApiRequestTask task = new ApiRequestTask(getContext(), activity, new SelectParamsProvider(activity));
        task.cookie = activity.globalValue.loginToken;
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception while parsing, including a missing status or ver key, ends in
                    // the toast below and leaves the agree button disabled.
                    JSONObject result = new JSONObject(response);
                    if (result.get("status").toString().equals("200")) {
                        version = result.get("ver").toString();
                        // optString gives "" for a missing content key, so the text is cleared
                        // rather than failing.
                        contentText.setText(Html.fromHtml(result.optString("content")));
                        agreeButton.setEnabled(true);
                        // The return skips the toast; every other path, a non-"200" status
                        // included, reaches it.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity.getApplication(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Terms");

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the server keeps the agreed version as the member's agree_gt_term_ver
                ApiRequestTask agreeTask = new ApiRequestTask(getContext(), activity, new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[] {"action", "type", "platform"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[] {"agree", "GT", "2"};
                    }
                });
                agreeTask.cookie = activity.globalValue.loginToken;
                agreeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Terms");
                // Login completes right after the agree request is queued, so its outcome does not
                // affect this step; accountList is cleared and loginSuccess set before
                // onLoginComplete runs.
                activity.globalValue.accountList = null;
                activity.globalValue.loginSuccess = true;
                activity.onLoginComplete();
            }
        });
        rootView.findViewById(R.id.TermsOfService_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining makes no request to the terms endpoint; the page logs out first and
                // then backs out.
                activity.logout();
                activity.onBackPressed();
            }
        });
        return rootView;
    }
}
