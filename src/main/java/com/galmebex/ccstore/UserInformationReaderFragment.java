/*
 * Builds the member account page. onActivityCreated finds the views and sends a PointRecord
 * request; its reply fills nickname, avatar, point balance and list, then sends a GT status query.
 * The query reply sets subscribeStatus and the panel labels, and the GT button opens a subscribe
 * or cancel dialog from that status, whose buttons send subscribe or unsubscribe through
 * requestGtService. A successful subscribe or unsubscribe leads to a fresh query, which refreshes
 * the panel and status. Every request carries the login token from MyGlobalValue as cookie and
 * runs on the shared thread pool.
 */
package com.galmebex.ccstore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account page showing nickname, avatar, point balance, version and, when Constants.TRUE holds,
 * the GT subscription panel. Most fields are package-private because the listener classes write to
 * them directly.
 */
public final class UserInformationReaderFragment extends Fragment {

    private View rootView;
    /**
     * Views looked up in onActivityCreated and written by PointRecordListener; they stay null if
     * an earlier step of that lookup throws.
     */
    ImageView userImage;
    ImageView editButton;
    /**
     * Last avatar URL built by PointRecordListener, including its timestamp and random suffix.
     */
    String avatarUrl;
    /**
     * Replaced on each getCurrentTimeString call, so it holds the moment of the last avatar load.
     */
    Calendar calendar;
    TextView nameText;
    TextView attentionCountText;
    RecyclerView recyclerView;
    TextView versionText;

    private RelativeLayout gtLayout;
    /**
     * GT panel views, assigned only when Constants.TRUE holds; GtServiceListener writes them on
     * every successful query reply.
     */
    TextView gtAccountText;
    TextView gtStatusText;
    TextView gtPermissionText;
    Button gtInstallButton;
    private TextView gtText;
    Boolean enabledFlag = true;
    /**
     * Starts as "N" so that a tap before the first query reply opens the subscribe dialog. The
     * query reply in GtServiceListener replaces it.
     */
    String subscribeStatus = "N";//N 未申辦
    Boolean visibleFlag = true;
    /**
     * Start date from the last successful query of a subscribed account, after its last eight
     * characters are cut; "" until such a reply arrives.
     */
    String subscribeDate = "";

    /**
     * Set in onCreateView; every static helper and listener reaches the token, the account and the
     * shared views through it.
     */
    MyGlobalValue globalValue;

    // Sends a GT service request ("query", "subscribe" or "unsubscribe") for the current account
    static void requestGtService(UserInformationReaderFragment fragment, Context context, String type) {
        // One entry point for all three actions. The type string is sent as a request parameter by
        // GtServiceParams and also picks the reply branch in GtServiceListener,
        // so both must use the same values.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new GtServiceParams(fragment, type));
        // A new GtServiceListener is built per request and keeps its own type, so each reply is
        // read with the action that sent it even when replies overlap.
        task.responseListener = new GtServiceListener(fragment, type, context);
        ApiRequestTask request = task.setRequestType("0");
        // loginToken is read when the request is built, so each request carries the token current
        // at that moment.
        request.cookie = fragment.globalValue.loginToken;
        // Runs on the shared thread pool, so several GT requests can be in flight at once and
        // their replies may arrive in any order.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://story.example/dcstore/GtServiceManager");
    }

    // Current time as "yyyy-MM-dd HH:mm:59"
    static String getCurrentTimeString(UserInformationReaderFragment fragment) {
        // Overwrites the fragment's calendar field as a side effect. Calendar months are
        // zero-based, hence the +1. Month, day, hour and minute are zero-padded and seconds are
        // always 59, e.g. month 3, day 7, 9:05 gives "-03-07 09:05:59".
        fragment.calendar = Calendar.getInstance();
        // All fields come from one Calendar instance, so the parts describe a single moment and
        // cannot straddle a minute change.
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

        // The seconds are the literal ":59", so the string names the last second of the current
        // minute; the year is used as Calendar returns it, with no padding.
        String creatTime = creYear + "-" + creMonth1 + "-" + creDay1 + " " + creHour1 + ":" + creMinutes1 + ":59";
        // The log line joins the same parts with no separators and no seconds.
        Log.d("\u73fe\u5728\u65e5\u671f\u6642\u9593", creYear + creMonth1 + creDay1 + creHour1 + creMinutes1);
        return creatTime;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and binds globalValue here; view lookups and requests wait for
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_reader, container, false);
        // Must be set here, because every request and listener in this page reads token, account
        // and shared state through globalValue.
        globalValue=(MyGlobalValue)getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super runs first, so the activity is attached before its package manager and views are
        // used below.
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

            // context is taken once and shared by the task and PointRecordListener, which later
            // passes it on to the GT query.
            Context context = getContext();
            // The params provider and the listener both hold this fragment and read its fields
            // only when the request is built or its reply arrives.
            ApiRequestTask pointRecordTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                    new PointRecordParamsProvider(this));
            pointRecordTask.responseListener = new PointRecordListener(this, context);
            // The request type follows the same Constants.TRUE switch that shows the GT panel: "1"
            // when it holds, "0" otherwise.
            ApiRequestTask request = pointRecordTask.setRequestType(Constants.TRUE.booleanValue() ? "1" : "0");
            request.cookie = globalValue.loginToken;
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "https://story.example/dcstore/PointRecord");

            // The version lookup runs after the request is already queued, so it does not delay
            // the network call.
            PackageManager packageManager = getActivity().getPackageManager();

            try
            {
                // A null versionName would show as "ver null", since the label is built by string
                // concatenation.
                String versionName = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;

                // If the package lookup fails, the version label keeps its layout text.
                versionText.setText("ver " + versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // This exception is only printed here and never reaches the outer catch, so the
                // steps after it still run.
                e.printStackTrace();
            }

            // The edit button works even if the point record reply never arrives.
            editButton.setOnClickListener(new EditAvatarClick(this));

            // The GT views are looked up after the point record request is sent. They are filled
            // only by the query that the point record reply itself issues.
            if (Constants.TRUE) {
                // GT Items
                gtLayout = (RelativeLayout) rootView.findViewById(R.id.userinformation_v1_gt_layout);
                // The panel is shown before any query reply, so it shows the layout's own text
                // until GtServiceListener fills it.
                gtLayout.setVisibility(View.VISIBLE);
                gtAccountText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_account);
                gtStatusText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_status);
                gtPermissionText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_Permission);
                // If any of these lookups leaves a null view, a later call on it throws into the
                // outer catch and the GT button gets no listener.
                gtInstallButton = (Button) rootView.findViewById(R.id.userinformation_v1_gt_installation);
                gtText = (TextView) rootView.findViewById(R.id.userinformation_v1_gt_TextView);

                gtInstallButton.setOnClickListener(new GtButtonClick(this));
            }
        } catch (Exception e) {
            // Any exception in this method is only logged, and every step after the failing one is
            // skipped.
            Log.d("UserInformation_v1_reader","onActivityCreated Exception");
        }
    }

    /**
     * Opens the avatar edit page after raising the shared loading views.
     */
    static final class EditAvatarClick implements View.OnClickListener {
        final UserInformationReaderFragment fragment;

        EditAvatarClick( UserInformationReaderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            Log.e("UserInformation_v1_reader", "onClick --> \u7DE8\u8F2F\u982D\u50CF ");
            // Clears loadingFlag and shows the loading view and overlay before the page switch; 0 is
            // View.VISIBLE. The point record reply sets the flag back to TRUE.
            fragment.globalValue.loadingFlag = Boolean.FALSE;
            // loadingView and progressView are held by globalValue, so the modify page opens with
            // them already visible.
            fragment.globalValue.loadingView.setVisibility(View.VISIBLE);
            fragment.globalValue.progressView.setVisibility(View.VISIBLE);
            // The current page is passed as UserInformation_v1, with the modify page's own type as
            // the target.
            FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.UserInformation_v1, UserInformationModifyFragment.newInstance(), UserInformationModifyFragment.getPageType());
        }
    }

    /**
     * Handler for the GT button. Which dialog opens depends only on subscribeStatus, not on the button
     * label.
     */
    static final class GtButtonClick implements View.OnClickListener {
        final UserInformationReaderFragment fragment;

        GtButtonClick( UserInformationReaderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            // The dialog is chosen at tap time, so a query reply that arrives while a dialog is
            // open affects only the next tap.
            Log.d("UserInformation_v1_reader", "\u4E9E\u592A\u5C08\u6848 - \u7ACB\u5373\u7533\u88DD or \u53D6\u6D88\u7533\u88DD");
            // Only "N" counts as not subscribed. Any other value opens the cancel dialog.
            if(fragment.subscribeStatus.equals("N")) {
                AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
                aletdialog.setTitle("\u7ACB\u5373\u7533\u88DD");
                aletdialog.setMessage("\u95B1\u8B80\u6D77\u91CF\u5C0F\u8AAA\uFF0C\u6BCF\u6708\u53EA\u8981 49 \u5143");
                aletdialog.setPositiveButton("\u7ACB\u5373\u7533\u88DD", new SubscribeClick(this));
                aletdialog.setNegativeButton("\u53D6\u6D88", new SubscribeCancelClick(this));
                // The dismiss listener runs however the dialog closes, after either button or a
                // back press.
                aletdialog.setOnDismissListener(new SubscribeDismiss(this));
                AlertDialog dialog = aletdialog.create();
                dialog.show();
                // Dialog buttons exist only after show(), so colors are applied afterwards. -2, -1 and
                // -3 are the negative, positive and neutral button ids.
                dialog.getButton(-2).setTextColor(fragment.getResources().getColor(R.color.orange));
                dialog.getButton(-1).setTextColor(fragment.getResources().getColor(R.color.orange));
                // No neutral button is set, so it stays hidden; getButton still returns its view
                // and coloring it has no visible effect.
                dialog.getButton(-3).setTextColor(fragment.getResources().getColor(R.color.orange));
            } else
        {
            // Same dialog setup as the subscribe branch, with the cancel texts and listeners.
            AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
            aletdialog.setTitle("\u53D6\u6D88\u670D\u52D9");
            aletdialog.setMessage("\u6B21\u6708\u8D77\u5C07\u4E0D\u6703\u518D\u767C\u9001\u9EDE\u6578\u81F3\u60A8\u7684\u5E33\u6236\uFF0C\u4E14\u7121\u6CD5\u5132\u503C\u9EDE\u6578\uFF0C\u60A8\u7684\u5269\u9918\u9EDE\u6578\u4ECD\u53EF\u7E7C\u7E8C\u4F7F\u7528\uFF0C\u82E5\u9EDE\u6578\u5DF2\u7528\u76E1\u5247\u7121\u6CD5\u518D\u6263\u9EDE\u95B1\u8B80\u3002\u82E5\u9700\u518D\u6B21\u4F7F\u7528\uFF0C\u8ACB\u65BC\u5341\u65E5\u5F8C\u91CD\u65B0\u7533\u88DD\u3002");
            // In this dialog the roles are swapped. The positive button keeps the service and the
            // negative button sends the unsubscribe request.
            aletdialog.setPositiveButton("\u7E7C\u7E8C\u4F7F\u7528", new KeepServiceClick(this));
            aletdialog.setNegativeButton("\u53D6\u6D88\u670D\u52D9", new UnsubscribeClick(this));
            aletdialog.setOnDismissListener(new UnsubscribeDismiss(this));
            AlertDialog dialog = aletdialog.create();
            dialog.show();
            // Raw button ids are used here, while GtServiceListener uses the DialogInterface names
            // for the same values.
            dialog.getButton(-2).setTextColor(fragment.getResources().getColor(R.color.orange));
            dialog.getButton(-1).setTextColor(fragment.getResources().getColor(R.color.orange));
            dialog.getButton(-3).setTextColor(fragment.getResources().getColor(R.color.orange));

        }
        }
    }

    /**
     * Positive button of the subscribe dialog; host is the GtButtonClick that built the dialog and
     * gives access to the fragment.
     */
    static final class SubscribeClick implements DialogInterface.OnClickListener {
        final  GtButtonClick host;

        SubscribeClick(GtButtonClick _pcls2) {
            host = _pcls2;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Log.d("UserInformation_v1_reader", "GT - \u7ACB\u5373\u7533\u88DD");
            // Positive button of the subscribe dialog. The reply is handled by the "subscribe" branch
            // of GtServiceListener.
            UserInformationReaderFragment.requestGtService(host.fragment, host.fragment.getContext(), "subscribe");
        }
    }

    static final class SubscribeCancelClick implements DialogInterface.OnClickListener {
        final GtButtonClick host;

        SubscribeCancelClick( GtButtonClick _pcls2) {
            host = _pcls2;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Closes the dialog only. No request is sent and the status stays unchanged.
            Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88");
        }
    }

    /**
     * Dismiss listener for the subscribe dialog; it takes no action, so closing the dialog by any
     * route leaves subscribeStatus as it was.
     */
    static final class SubscribeDismiss implements DialogInterface.OnDismissListener {
        final GtButtonClick host;

        SubscribeDismiss(GtButtonClick _pcls2) {
           host = _pcls2;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
        }
    }

    static final class KeepServiceClick implements DialogInterface.OnClickListener {
        final GtButtonClick host;

        KeepServiceClick( GtButtonClick _pcls2) {
            host = _pcls2;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Keeps the service. Only a log line is written and no request is sent.
            Log.d("UserInformation_v1_reader", "GT - \u7E7C\u7E8C\u4F7F\u7528");
        }
    }

    /**
     * Negative button of the cancel dialog; host gives it the fragment for which the request is
     * sent.
     */
    static final class UnsubscribeClick implements DialogInterface.OnClickListener {
        final GtButtonClick host;

        UnsubscribeClick(GtButtonClick _pcls2) {
            host = _pcls2;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88\u670D\u52D9");
            // The negative button of the cancel dialog is the one that sends "unsubscribe".
            UserInformationReaderFragment.requestGtService(host.fragment, host.fragment.getContext(), "unsubscribe");
        }
    }

    /**
     * Dismiss listener for the cancel dialog; it does nothing, so only the negative button leads
     * to a request.
     */
    static final class UnsubscribeDismiss implements DialogInterface.OnDismissListener {
        final GtButtonClick host;

        UnsubscribeDismiss(GtButtonClick _pcls2) {
            host = _pcls2;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Handles the PointRecord reply: nickname and avatar, then point balance and list, then the GT
     * status query.
     */
    static final class PointRecordListener implements ApiRequestTask.ResponseListener {
        final UserInformationReaderFragment fragment;
        final Context context;

        PointRecordListener(UserInformationReaderFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public final void onResponse( String response) {
            // Declared before the try blocks so that the values set in the first block stay in
            // scope for the avatar and points blocks.
            String avatar;
            JSONObject jsonObject;
            JSONObject bo;
            RequestCreator requestCreator;
            double a;
            DecimalFormat df;
            double dd;
            Handler handler;
            try {
                // A null reply means no response arrived. A network hint is shown and nothing else on
                // the page is filled.
                if (response == null) {
                    Toast.makeText(fragment.getActivity(), "\u8ACB\u78BA\u8A8D\u7DB2\u8DEF\u9023\u7DDA\u72C0\u614B", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply is parsed once here and reused by the points block below.
                jsonObject = new JSONObject(response);
                if (!jsonObject.getString("status").equals("200")) {
                    // A non-"200" status shows a generic toast and returns, so avatar, points and
                    // the GT query are all skipped.
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Nickname and avatar come from globalValue.userInfo, not from this reply; the reply
                // only gates them through its status.
                bo = fragment.globalValue.userInfo;
                // An empty nickname shows a prompt text instead.
                if (bo.get("reader_nickname").toString().equals(""))
                    fragment.nameText.setText("\u8a2d\u5b9a\u66b1\u7a31\u53ca\u8096\u50cf");
                else
                    fragment.nameText.setText(bo.get("reader_nickname").toString());
                // The attention count is the constant "37", not a value from the reply.
                fragment.attentionCountText.setText("37");
            }
            catch (JSONException e) {
                // Reached for a missing status or reader_nickname key; the stack trace is printed
                // and nothing else on the page is filled.
                e.printStackTrace();
                // These returns also keep bo and jsonObject definitely assigned for the two blocks
                // below.
                return;
            }
            catch (Exception e) {
                // Any other exception, such as a null userInfo, ends the method the same way.
                e.printStackTrace();
                return;
            }
            // A separate try block, so an avatar failure does not stop the point balance, list and GT
            // query below.
            try {
                if (bo.get("reader_avatar").toString().equals("")) {
                    // An empty avatar loads the bundled default image with the same circle crop
                    // and 300 by 300 size as a real avatar.
                    requestCreator = Picasso.with(fragment.getContext()).load(R.drawable.default_member).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).resize(300, 300).centerCrop();
                }
                else {
                    avatar = bo.get("reader_avatar").toString();
                    // The date string from getCurrentTimeString goes through
                    // MyGlobalValue.dateStringToTimestamp and is handled as a string from here on.
                    String currenttTimestamp1 = MyGlobalValue.dateStringToTimestamp(UserInformationReaderFragment.getCurrentTimeString(fragment));
                    // The last three characters of the timestamp string are dropped. The random part
                    // added below is an int from 1 to 999, so two loads within the same timestamp
                    // still get different URLs.
                    String currenttTimestamp2 = currenttTimestamp1.substring(0, currenttTimestamp1.length() - 3);
                    // Picasso caches by URL, so the avatar URL gets a timestamp and random suffix
                    fragment.avatarUrl = avatar.toString() + "?=" + currenttTimestamp2 + (int) (Math.random() * 999.0 + 1.0) + " ";
                    Log.d("UserInformation_v1_reader", "20180522 R : " + fragment.avatarUrl);
                    // NO_CACHE skips Picasso's memory cache on top of the changing URL; if the
                    // load fails, the default image is shown instead.
                    requestCreator = Picasso.with(fragment.getContext()).load(fragment.avatarUrl).error(R.drawable.default_member).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).resize(300, 300).centerCrop();
                }
                // userImage is made visible only after the Picasso request is queued, and the edit
                // icon is swapped at the same time.
                requestCreator.into(fragment.userImage);
                fragment.userImage.setVisibility(View.VISIBLE);
                // The edit icon changes only on this path, so after an avatar failure the layout's
                // icon stays.
                fragment.editButton.setImageResource(R.drawable.icon_revisebig);
                // Only reached when the avatar request was set up without an exception; otherwise
                // loadingFlag stays FALSE as the edit button left it.
                fragment.globalValue.loadingFlag = Boolean.TRUE;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A missing or non-numeric remain_u_point throws and skips the list, the version
                // label and the GT query alike.
                a = Double.parseDouble(jsonObject.getString("remain_u_point").toString());
                // DecimalFormatSymbols for Locale.US fix the decimal separator to '.', so the
                // formatted string always parses back with parseDouble whatever the device locale.
                df = new DecimalFormat("##.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));
                // Rounds to one decimal with DecimalFormat's default half-even mode, e.g. 12.345 gives
                // "12.3". A whole 7 becomes 7.0, and 0.04 formats as ".0", which parses to 0.0.
                dd = Double.parseDouble(df.format(a));
                // remainPoint is stored before the adapter is created and published to globalValue.
                fragment.globalValue.remainPoint = String.valueOf(dd);
                // A fresh LinearLayoutManager is set on each reply, so a repeated reply replaces
                // the previous layout.
                LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
                fragment.recyclerView.setLayoutManager(layoutManager);
                // A new ListAdapter is built on every reply and replaces globalValue.itemAdapter.
                ListAdapter listAdapter = new ListAdapter(fragment.getActivity(), fragment.getContext());
                fragment.globalValue.itemAdapter = listAdapter;
                fragment.recyclerView.setAdapter(listAdapter);
                fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                handler = new Handler();
                // The version label appears 200 ms later, through ShowVersionRunnable.
                handler.postDelayed(new ShowVersionRunnable(this), 200L);
                if (Constants.TRUE) {
                    // The GT panel is filled only after a successful point record reply. Any exception
                    // above skips this query.
                    UserInformationReaderFragment.requestGtService(fragment, context, "query");
                }
            }
            catch (JSONException e) {
                // Errors in this block skip its remaining steps, the GT query included, while the
                // avatar set up above stays loaded.
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the PointRecordListener only to reach its fragment's versionText; if the version
     * lookup failed, the label still becomes visible with its layout text.
     */
    static final class ShowVersionRunnable implements Runnable {
        final PointRecordListener host;

        ShowVersionRunnable( PointRecordListener _pcls3) {
            host = _pcls3;
        }

        @Override
        public final void run() {
            // Runs after the 200 ms delay.
            host.fragment.versionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parameters of the PointRecord request; the account is read from globalValue each time values
     * are requested, not when the provider is built.
     */
    static final class PointRecordParamsProvider implements ApiRequestTask.ParamsProvider {
        final  UserInformationReaderFragment fragment;

        PointRecordParamsProvider(UserInformationReaderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final String[] getParamNames() {
            return (new String[] {
                    "account", "type", "period"
            });
        }

        @Override
        public final String[] getParamValues() {
            // Values line up by index with getParamNames: account from globalValue, type "P", and an
            // empty period.
            return (new String[] {
                    fragment.globalValue.account, "P", ""
            });
        }
    }

    /**
     * Handles replies for all three GT actions. action is the type string given to requestGtService,
     * so the same status is read differently per action.
     */
    static final class GtServiceListener implements ApiRequestTask.ResponseListener {
        final UserInformationReaderFragment fragment;
        final String action;
        final Context context;

        GtServiceListener(
                UserInformationReaderFragment fragment,
                String action,
                Context context) {
            this.fragment = fragment;
            this.action = action;
            this.context = context;
        }

        @Override
        public final void onResponse( String response) {
            try {
                // A null reply means no response arrived, and only a network hint is shown.
                if (response != null) {
                    // A reply without a status key throws here and is only printed; no toast
                    // appears.
                    JSONObject jsonObject = new JSONObject(response);
                    // A query reply whose status is not "200" matches none of the branches below and
                    // ends in the status toast at the end.
                    if (jsonObject.getString("status").equals("200") && action.equals("query")) {
                        // The status is stored before any view is touched, so the button dialog
                        // follows the server even if a later view update throws.
                        fragment.subscribeStatus = jsonObject.getString("subscribe_status");
                        // Any subscribe_status other than "N" is treated as subscribed.
                        if (fragment.subscribeStatus.equals("N")) {
                            // The account line is cleared and hidden in both states.
                            fragment.gtAccountText.setText("");
                            fragment.gtAccountText.setVisibility(View.GONE);
                            fragment.gtStatusText.setText("\u72C0\u614B : \u672A\u7533\u88DD");
                            fragment.gtPermissionText.setText("\u6B0A\u9650 : \u672A\u958B\u59CB");
                            fragment.gtInstallButton.setText("\u7ACB\u5373\u7533\u88DD");
                        } else {
                            fragment.gtAccountText.setText("");
                            fragment.gtAccountText.setVisibility(View.GONE);
                            fragment.gtStatusText.setText("\u72C0\u614B : \u5DF2\u7533\u88DD");
                            // subscribe_date must be a numeric string. Otherwise Long.parseLong throws
                            // and the exception is caught below; the status line is then already
                            // updated, while permission and button text keep their old values.
                            fragment.subscribeDate = MyGlobalValue.formatTimestamp(Long.parseLong(jsonObject.getString("subscribe_date")));
                            // Cuts the last eight characters from the formatted date. A result shorter
                            // than eight characters throws and is caught the same way.
                            fragment.subscribeDate = fragment.subscribeDate.substring(0, fragment.subscribeDate.length() - 8);
                            // The permission line shows the trimmed date between two fixed text
                            // parts.
                            fragment.gtPermissionText.setText("\u6B0A\u9650 : " + fragment.subscribeDate + " \u958B\u59CB");
                            fragment.gtInstallButton.setText("\u53D6\u6D88\u7533\u88DD");
                        }
                    } else if (action.equals("subscribe")) {
                        // For subscribe the status is checked again here, since the outer
                        // condition matched only query replies.
                        if (jsonObject.getString("status").equals("200")) {
                            // subscribeStatus is not changed by this success dialog; it updates
                            // only when the follow-up query replies.
                            AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
                            aletdialog.setTitle("\u7533\u88DD\u6210\u529F");
                            aletdialog.setMessage("\u5DF2\u5B8C\u6210\u7533\u88DD\u300CGt\u8B80\u5C0F\u8AAA\u300D\u670D\u52D9");
                            // The positive button only logs; the dismiss listener below does the
                            // real work.
                            aletdialog.setPositiveButton("\u78BA\u5B9A", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Log.d("UserInformation_v1_reader", "GT - \u78BA\u5B9A");
                                }
                            });
                            // An empty label leaves the negative button hidden; getButton still
                            // returns it, so the color calls below do not fail.
                            aletdialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88");
                                }
                            });
                            // The panel is refreshed by a new query only once the user closes the
                            // success dialog, whichever way it is closed.
                            aletdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    UserInformationReaderFragment.requestGtService(fragment, context, "query");
                                }
                            });
                            AlertDialog dialog = aletdialog.create();
                            dialog.show();
                            // Dialog buttons exist only after show(), so colors are applied
                            // afterwards.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.orange));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.orange));
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(fragment.getResources().getColor(R.color.orange));
                        } else {
                            // The failure dialog changes no state, so subscribeStatus stays as it
                            // was and the next tap opens the same dialog again.
                            AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
                            aletdialog.setTitle("");
                            String msg = "";
                            // GtServiceManager_002 gets a fixed message. For any other status the
                            // server's "message" is shown; if that key is missing, getString throws
                            // and no dialog appears.
                            if (jsonObject.getString("status").equals("GtServiceManager_002"))
                                msg = "\u53d6\u6d88\u7533\u88dd\u5f8c10\u5929\u5167\u7121\u6cd5\u91cd\u8907\u7533\u88dd\u3002\u82e5\u8981\u518d\u6b21\u7533\u88dd\uff0c\u8acb\u81f3\u9580\u5e02\u7d81\u7d04\uff0c\u53ef\u4eab\u66f4\u591a\u512a\u60e0\u3002";
                            else
                                msg = msg + jsonObject.getString("message");
                            aletdialog.setMessage(msg);
                            aletdialog.setPositiveButton("\u78BA\u5B9A", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Log.d("UserInformation_v1_reader", "GT - \u78BA\u5B9A");
                                }
                            });
                            aletdialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88");
                                }
                            });
                            // Unlike the success dialog, closing this one sends no query, so the
                            // panel keeps its previous text.
                            aletdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                }
                            });
                            AlertDialog dialog = aletdialog.create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.orange));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.orange));
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(fragment.getResources().getColor(R.color.orange));
                        }
                    } else if (action.equals("unsubscribe")) {
                        // For unsubscribe the status is checked again, for the same reason as in
                        // the subscribe branch.
                        if (jsonObject.getString("status").equals("200")) {
                            // TelephonyManager is fetched before the permission check but is only
                            // used inside the granted branch.
                            TelephonyManager telephonyManager = (TelephonyManager)fragment.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                            // Without READ_PHONE_STATE only a log line is written and no event is
                            // reported. The status query below is sent either way.
                            if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                Log.d("UserInformation_v1_reader", "20180730 \u7121\u6B0A\u9650");
                            } else {
                                // The device details are logged one by one and then sent together
                                // as a single tracking event.
                                Log.d("UserInformation_v1_reader", "20181127 Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
                                Log.d("UserInformation_v1_reader", "20180730 Phone \u96FB\u4FE1\u516C\u53F8\u7DE8\u865F : " + telephonyManager.getNetworkOperator());
                                Log.d("UserInformation_v1_reader", "20180730 Phone getSubscriberId() : " + telephonyManager.getSubscriberId());
                                Log.d("UserInformation_v1_reader", "20180730 Phone android.os.Build.MODEL : " + Build.MODEL);
                                Log.d("UserInformation_v1_reader", "20180730 Phone android.os.Build.MANUFACTURER : " + Build.MANUFACTURER);
                                // A null subscriber id is reported as an empty string.
                                String getSubscriberId = "";
                                if (telephonyManager.getSubscriberId() != null)
                                    getSubscriberId = telephonyManager.getSubscriberId();
                                // Report carrier and device details with the unsubscribe event
                                Context context = fragment.getContext();
                                // The event label joins operator, subscriber id, model, manufacturer
                                // and SDK level, each after its own prefix and separated by " / ".
                                GaTracker.trackEvent(context, "\u6211\u7684", "\u4E9E\u592A\u53D6\u6D88\u7533\u88DD", action, "\u96FB\u4FE1\u516C\u53F8\u7DE8\u865F\uFF1A" + telephonyManager.getNetworkOperator() + " / MIN\uFF1A" + getSubscriberId + " / \u624B\u6A5F\u578B\u865F\uFF1A" + Build.MODEL + " / \u624B\u6A5F\u5EE0\u5546\uFF1A" + Build.MANUFACTURER + " / \u624B\u6A5F\u7248\u672C\uFF1A" + Build.VERSION.SDK_INT);
                            }
                            // This uses the listener's context field, since the one declared in the
                            // permission block is out of scope here. Any exception while reading or
                            // reporting phone data is caught below, and this query is then not sent.
                            UserInformationReaderFragment.requestGtService(fragment, context, "query");
                        } else {
                            // The failure dialog reuses the cancel dialog's title.
                            AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
                            aletdialog.setTitle("\u53D6\u6D88\u670D\u52D9");
                            // No query is sent after this failure, so the panel and
                            // subscribeStatus keep showing the subscribed state.
                            String msg = "";
                            // GtServiceManager_003 gets a fixed message. Other failures show the
                            // server's "message" field.
                            if (jsonObject.getString("status").equals("GtServiceManager_003"))
                                msg = "\u8ACB\u6D3D\u4E9E\u592A\u5BA2\u670D\u53D6\u6D88\u670D\u52D9";
                            else
                                msg = msg + jsonObject.getString("message");
                            aletdialog.setMessage(msg);
                            aletdialog.setPositiveButton("\u78BA\u5B9A", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Log.d("UserInformation_v1_reader", "GT - \u78BA\u5B9A");
                                }
                            });
                            aletdialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88");
                                }
                            });
                            aletdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                }
                            });
                            AlertDialog dialog = aletdialog.create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.orange));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.orange));
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(fragment.getResources().getColor(R.color.orange));
                        }
                    } else {
                        // Reached for a query whose status is not "200" and for any action other than
                        // the three known ones. The raw status is shown.
                        Toast.makeText(fragment.getActivity(), "" + jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Same network hint that PointRecordListener shows for a null reply.
                    Toast.makeText(fragment.getActivity(), "\u8ACB\u78BA\u8A8D\u7DB2\u8DEF\u9023\u7DDA\u72C0\u614B", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Parsing and view errors are only logged, and the panel keeps its previous text.
                e.printStackTrace();
            } catch (Exception e) {
                // Other exceptions, such as a null GT view after a failed lookup, are printed the
                // same way.
                e.printStackTrace();
            }
        }
    }

    /**
     * Request parameters for requestGtService, sent as account and type.
     */
    static final class GtServiceParams implements ApiRequestTask.ParamsProvider {
        final UserInformationReaderFragment fragment;
        final String action;

        GtServiceParams(UserInformationReaderFragment fragment, String action) {
            // Holds the fragment rather than the account, so the account is read when the task
            // asks for values.
            this.fragment = fragment;
            this.action = action;
        }

        @Override
        public final String[] getParamNames() {
            return (new String[] {
                    "account", "type"
            });
        }

        @Override
        public final String[] getParamValues() {
            // type carries the action string unchanged. Values must stay in the same order as
            // getParamNames.
            return (new String[] {
                    fragment.globalValue.account, action
            });
        }
    }
}
