package com.galmebex.ccstore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.Calendar;

/**
 * Account page showing nickname, avatar, point balance, version and, when Constants.TRUE holds,
 * the GT subscription panel. Most fields are package-private because the listener classes write to
 * them directly.
 */
public final class UserInformationFragment extends Fragment {

    private View rootView;
    ImageView userImage;
    ImageView editButton;
    String avatarUrl;
    Calendar calendar;
    TextView nameText;
    TextView attentionCountText;
    RecyclerView recyclerView;
    TextView versionText;

    private RelativeLayout gtLayout;
    TextView gtAccountText;
    TextView gtStatusText;
    TextView gtPermissionText;
    Button gtInstallButton;
    private TextView gtText;
    Boolean enabledFlag = true;
    /**
     * Starts as "N" so that a tap before the first query reply opens the subscribe dialog. The
     * query reply in UserInformationFragment$5 replaces it.
     */
    String subscribeStatus = "N";//N 未申辦
    Boolean visibleFlag = true;
    String subscribeDate = "";

    MyGlobalValue globalValue;

    // Sends a GT service request ("query", "subscribe" or "unsubscribe") for the current account
    static void requestGtService(UserInformationFragment fragment, Context context, String type) {
        // One entry point for all three actions. The type string is sent as a request parameter by
        // UserInformationFragment$6 and also picks the reply branch in UserInformationFragment$5,
        // so both must use the same values.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new UserInformationFragment$6(fragment, type));
        task.responseListener = new UserInformationFragment$5(fragment, type, context);
        ApiRequestTask request = task.setAction("0");
        request.token = fragment.globalValue.token;
        // Runs on the shared thread pool, so several GT requests can be in flight at once and
        // their replies may arrive in any order.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://story.example/dcstore/GtServiceManager");
    }

    // Current time as "yyyy-MM-dd HH:mm:59"
    static String getCurrentTimeString(UserInformationFragment fragment) {
        // Overwrites the fragment's calendar field as a side effect. Calendar months are
        // zero-based, hence the +1. Month, day, hour and minute are zero-padded and seconds are
        // always 59, e.g. month 3, day 7, 9:05 gives "-03-07 09:05:59".
        fragment.calendar = Calendar.getInstance();
        int creYear = fragment.calendar.get(Calendar.YEAR);
        int creMonth = fragment.calendar.get(Calendar.MONTH) + 1;
        String creMonth1 = String.valueOf(creMonth);
        if (creMonth < 10) { creMonth1 = "0" + String.valueOf(creMonth); }
        int creDay = fragment.calendar.get(Calendar.DATE);
        String creDay1 = String.valueOf(creDay);
        if (creDay < 10) { creDay1 = "0" + String.valueOf(creDay); }
        int creHour = fragment.calendar.get(Calendar.HOUR_OF_DAY);
        String creHour1 = String.valueOf(creHour);
        if (creHour < 10) { creHour1 = "0" + String.valueOf(creHour); }
        int creMinutes = fragment.calendar.get(Calendar.MINUTE);
        String creMinutes1 = String.valueOf(creMinutes);
        if (creMinutes < 10) { creMinutes1 = "0" + String.valueOf(creMinutes); }

        String creatTime = creYear + "-" + creMonth1 + "-" + creDay1 + " " + creHour1 + ":" + creMinutes1 + ":59";
        Log.d("\u73fe\u5728\u65e5\u671f\u6642\u9593", creYear + creMonth1 + creDay1 + creHour1 + creMinutes1);
        return creatTime;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_reader, container, false);
        // Must be set here, because every request and listener in this page reads token, account
        // and shared state through globalValue.
        globalValue=(MyGlobalValue)getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // These views are looked up before the request starts because its response listener
            // writes into them.
            userImage = (ImageView) rootView.findViewById(R.id.userinformation_v1_userimage);
            editButton = (ImageView) rootView.findViewById(R.id.userinformation_v1_userimage_edit);
            nameText = (TextView) rootView.findViewById(R.id.userinformation_v1_name);
            attentionCountText = (TextView) rootView.findViewById(R.id.userinformation_v1_attention_count);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.userinformation_v1_recycle);
            versionText = (TextView) rootView.findViewById(R.id.userinformation_v1_verName);

            Context context = getContext();
            ApiRequestTask pointRecordTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                    new UserInformationFragment$4(this));
            pointRecordTask.responseListener = new UserInformationFragment$3(this, context);
            ApiRequestTask request = pointRecordTask.setAction(Constants.TRUE.booleanValue() ? "1" : "0");
            request.token = globalValue.token;
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "https://story.example/dcstore/PointRecord");

            PackageManager packageManager = getActivity().getPackageManager();

            try
            {
                String versionName = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;

                // If the package lookup fails, the version label keeps its layout text.
                versionText.setText("ver " + versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            editButton.setOnClickListener(new UserInformationFragment$1(this));

            // The GT views are looked up after the point record request is sent. They are filled
            // only by the query that the point record reply itself issues.
            if (Constants.TRUE) {
                // GT Items
                gtLayout = (RelativeLayout) rootView.findViewById(R.id.userinformation_v1_gt_layout);
                gtLayout.setVisibility(View.VISIBLE);
                gtAccountText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_account);
                gtStatusText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_status);
                gtPermissionText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_Permission);
                gtInstallButton = (Button) rootView.findViewById(R.id.userinformation_v1_gt_installation);
                gtText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_TextView);

                gtInstallButton.setOnClickListener(new UserInformationFragment$2(this));
            }
        } catch (Exception e) {
            // Any exception in this method is only logged, and every step after the failing one is
            // skipped.
            Log.d("UserInformation_v1_reader","onActivityCreated Exception");
        }
    }
}
