/*
 * Shows an in-app update reminder only when a remote JSON config says a newer version is out and
 * the device meets its minimum SDK level. The caller sets context and optionally storeUrl,
 * sdkLevel, themeColor and dismissListener, then builds the fragment with newInstance and calls
 * show. show checks a snooze date in SharedPreferences. ReminderFetchTask then downloads and
 * filters the config off the main thread; on a match it fills title, body and button settings and
 * adds this fragment through the saved FragmentManager. onCreateDialog builds the buttons from
 * selectorType, onStart and onResume style them, and a skipped reminder or a dismissal calls
 * dismissListener.
 */
package com.galmebex.ccstore.myutil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateReminderDialog extends DialogFragment {
    private String title;
    private String body;
    public Context context;
    private FragmentManager fragmentManager;
    private String tag;
    /**
     * This SharedPreferences file holds two values. versionKey keeps the remote versionCode the
     * user chose to stop hearing about. clickDateKey keeps the epoch millis before which show
     * stays silent.
     */
    private String prefsName = "reminderData";
    SharedPreferences preferences;
    String versionKey = "reminderVersion";
    String clickDateKey = "reminderClickDate";
    private String positiveButtonText = "立即更新";
    private String negativeButtonText = "下次再說";
    private String neutralButtonText = "不再提醒";
    /**
     * The positive button opens this URL only when it is set and remoteVersionCode is nonzero.
     */
    public String storeUrl = null;
    /**
     * This is compared with the config's support_SDK_level. Left at 0, any config with a positive
     * minimum is rejected.
     */
    public int sdkLevel = 0;

    /**
     * Picks the extra buttons: 1 gives both later and never-remind, 2 gives only later, 3 gives
     * only never-remind, and any other value gives neither. The positive button is added in every
     * case.
     */
    private int selectorType = 1;
    /**
     * The number of days the later button snoozes the reminder. It comes from the config's day key
     * and defaults to 1.
     */
    int reminderDays = 1;
    private boolean cancelable = false;
    /**
     * The config's versionCode. A value of 0 means nothing was loaded, and then the store and
     * never-remind actions do nothing.
     */
    int remoteVersionCode;

    /**
     * Runs the config download on a pool thread and hands the filtered result to onPostExecute on
     * the main thread, which either shows the dialog or reports a dismissal.
     */
    class ReminderFetchTask extends AsyncTask {
        private Fragment fragment;
        private int localVersionCode;
        private String url = null;

        ReminderFetchTask(Fragment paramFragment, String paramString, int versionCode) {
            this.fragment = paramFragment;
            this.url = paramString;
            // A stored version of 0 means never-remind was never used, so 6 serves as the
            // installed version. Otherwise the stored remote versionCode is the baseline, so that
            // same version never triggers again.
            if (versionCode == 0)
                this.localVersionCode = 6;
            else
                this.localVersionCode = versionCode;

        }

        /**
         * Returns the config only when status is "on", versionCode is greater than
         * localVersionCode and sdkLevel is at least support_SDK_level. A null url or body, a
         * network failure or bad JSON returns null. Example: a stored 0 gives a local 6, so a
         * config versionCode of 8 passes; after never-remind saves 8, the local value is 8 and 8
         * <= 8 rejects it.
         */
        private JSONObject fetchUpdateInfo() {

            if (this.url != null) {
                // The connect timeout is 10 seconds. execute blocks, which is fine here because
                // this only runs from doInBackground.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url(this.url).build();
                Call getUpdateStatusCall = client.newCall(request);
                try {
                    //回傳內容
                    ResponseBody responseBody = getUpdateStatusCall.execute().body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        //回傳資料 body JSONObject
                        JSONObject bodyData = new JSONObject(body);
                        // These log lines call getInt before the has checks below. A missing
                        // versionCode or support_SDK_level therefore throws JSONException here,
                        // and the catch turns it into null.
                        Log.d("20190125", "20190125 版本更新模組 --------------------------------------");
                        Log.d("20190125", "20190125 版本更新模組 架上 APP 的版本號 : " + bodyData.getInt("versionCode") );
                        Log.d("20190125", "20190125 版本更新模組 手機 APP 的版本號 : " + this.localVersionCode );
                        Log.d("20190125", "20190125 版本更新模組 架上版 > 手機板 : " + (bodyData.getInt("versionCode") > this.localVersionCode) );

                        Log.d("20190125", "20190125 版本更新模組 --------------------------------------");
                        Log.d("20190125", "20190125 版本更新模組 手機 APP 的 SDK 版本號 : " + sdkLevel );
                        Log.d("20190125", "20190125 版本更新模組 架上的 SDK 最低支援版本號 : " + bodyData.getInt("support_SDK_level"));
                        Log.d("20190125", "20190125 版本更新模組 APP 的 SDK 版本號 >= SDK 最低支援版本號 : " + ( sdkLevel >= bodyData.getInt("support_SDK_level")) );
                        Log.d("20190125", "20190125 版本更新模組 --------------------------------------");
                        //判斷 status 是不是 on
                        if (!bodyData.has("status") || !bodyData.getString("status").equals("on")) {
                            return null;
                        }
                        //判斷 versionCode 是不是有大於 this.localVersionCode
                        if (!bodyData.has("versionCode") || bodyData.getInt("versionCode") <= this.localVersionCode) {
                            return null;
                        }
                        //判斷 bodyData 是不是有 support_SDK_level
                        if (!bodyData.has("support_SDK_level") || sdkLevel < bodyData.getInt("support_SDK_level")) {
                            return null;
                        }
                        Log.d("20190125", "20190125 版本更新模組 條件成立 ===> 出現更新提醒視窗");
                        Log.d("20190125", "20190125 版本更新模組 --------------------------------------");
                        return bodyData;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected final Object doInBackground(Object[] arrayOfObject) {
            return fetchUpdateInfo();
        }

        @Override
        protected final void onPostExecute(Object dataObject) {
            //回傳資料 dataObject JSONObject
            JSONObject bodyData = (JSONObject) dataObject;
            super.onPostExecute(bodyData);
            // On a match, the dialog is shown by adding this fragment with the tag and
            // FragmentManager saved in show, not through DialogFragment.show.
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state.
            if (bodyData != null) {
                // If title or body is missing, the exception skips the later assignments, so
                // reminderDays, selectorType and remoteVersionCode keep their previous values. The
                // fragment is still added below.
                try {
                    //抓取 title
                    UpdateReminderDialog.this.title = bodyData.getString("title");
                    //抓取 body
                    UpdateReminderDialog.this.body = bodyData.getString("body");

                    // day : 此次提醒要停留幾天後才會再顯示
                    UpdateReminderDialog.this.reminderDays = bodyData.optInt("day", 1);

                    // 決定點選不再顯示 或 點選以後按鈕的按鈕種類
                    UpdateReminderDialog.this.selectorType = bodyData.optInt("selector_type", 1);

                    UpdateReminderDialog.this.remoteVersionCode = bodyData.optInt("versionCode", 0);

                    Log.d("20190125", "20190125 版本更新模組 dialog_versionCode : " + UpdateReminderDialog.this.remoteVersionCode);
                    Log.d("20190125", "20190125 版本更新模組 --------------------------------------");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //FragmentManager beginTransaction add
                UpdateReminderDialog.this.fragmentManager.beginTransaction()
                        .add(this.fragment, UpdateReminderDialog.this.tag)
                        .commitAllowingStateLoss();
            } else {
                //通知 dismissListener
                if (UpdateReminderDialog.this.dismissListener != null) {
                    // When there is no update to show, this reports a dismissal, so the caller
                    // carries on the same way as after the dialog closes.
                    UpdateReminderDialog.this.dismissListener.onReminderDismissed();
                }
                return;
            }
        }
    }

    /**
     * Stores the URL under configUrl, which show reads back through getArguments. For that reason,
     * instances must come from here rather than from the bare constructor.
     */
    public static UpdateReminderDialog newInstance(String url) {
        //建立 Fragment 物件
        UpdateReminderDialog reminderFragment = new UpdateReminderDialog();
        Bundle bundle = new Bundle();
        //把 versionCode 與 configUrl 放進 Bundle
        bundle.putInt("versionCode", 6);
        bundle.putString("configUrl", url);
        reminderFragment.setArguments(bundle);
        //回傳 Fragment
        return reminderFragment;
    }

    /**
     * onCreateDialog reads these texts, so this must be called before the dialog is created.
     */
    public final void setButtonTexts(String positiveButton, String negativeButton, String neutralButton) {
        this.positiveButtonText = positiveButton;
        this.negativeButtonText = negativeButton;
        this.neutralButtonText = neutralButton;
    }

    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        //建立 Dialog Builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // A fragment recreated by the system reaches onCreateDialog without going through show, so
        // the preferences are loaded again here.
        if (this.preferences == null) {
            this.preferences = getActivity().getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }
        //selectorType 默認 1
        switch (this.selectorType) {
            // 決定點選不再顯示 或 點選以後按鈕的按鈕種類
            case 1:
            // Cases 1 and 2 add the later button. Case 1 then falls through into case 3 to add
            // never-remind as well, while case 2 breaks.
            case 2:
                // Nagative Button : 下次再說
                dialogBuilder.setNegativeButton(this.negativeButtonText, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        // Calendar field 6 is DAY_OF_YEAR, so the saved time is now plus
                        // reminderDays days. Example: tapped at 10:00 with day 1, show stays
                        // silent until 10:00 the next day.
                        calendar.add(6, UpdateReminderDialog.this.reminderDays);
                        Date reminderDate = calendar.getTime();

                        UpdateReminderDialog.this.preferences.edit().putLong(
                                UpdateReminderDialog.this.clickDateKey,
                                reminderDate.getTime()
                        ).apply();

                        dialog.dismiss();
                    }
                });

                //selectorType 為 1 時再增加不再提醒按鈕
                if (this.selectorType != 1) break;

            case 3:
                // Neutral Button : 不再提醒
                dialogBuilder.setNeutralButton(this.neutralButtonText, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Saving remoteVersionCode makes the fetch task compare later configs
                        // against it, so only a strictly higher version reminds again. A code of 0
                        // is not saved, because it would send the baseline back to 6.
                        if (
                                UpdateReminderDialog.this.preferences != null &&
                                UpdateReminderDialog.this.remoteVersionCode != 0
                                ) {
                            UpdateReminderDialog.this.preferences.edit()
                                    .putInt(
                                            UpdateReminderDialog.this.versionKey,
                                            UpdateReminderDialog.this.remoteVersionCode
                                    ).apply();
                        }
                        dialog.dismiss();
                    }
                });

            // Case 3 falls through to here and adds nothing more.
            default:
                break;
        }

        // Positive Button : 立即更新
        dialogBuilder.setPositiveButton(this.positiveButtonText, null);

        // The layout is inflated with no parent, and then the title is tinted with themeColor.
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_update_reminder, null);

        TextView titleTextView = (TextView) dialogLayout.findViewById(R.id.reminder_title);
        titleTextView.setText(this.title);
        titleTextView.setTextColor(this.themeColor);

        TextView bodyTextView = (TextView) dialogLayout.findViewById(R.id.reminder_content);
        bodyTextView.setText(this.body);

        LinearLayout coverLayout = (LinearLayout) dialogLayout.findViewById(R.id.reminder_cover_layout);
        // An alpha of 76 out of 255 gives the cover the theme color at about 30% opacity.
        coverLayout.setBackgroundColor(ColorUtils.setAlphaComponent(this.themeColor, 76));

        dialogBuilder.setView(dialogLayout);
        return dialogBuilder.create();
    }

    //dismissListener 抽象化
    public UpdateReminderDialog.DismissListener dismissListener;

    /**
     * Called when the reminder ends in any of three ways: the snooze date skips it, no qualifying
     * update is found, or the dialog is dismissed.
     */
    public interface DismissListener {
        void onReminderDismissed();
    }

    public final void onDismiss(DialogInterface paramDialogInterface) {
        super.onDismiss(paramDialogInterface);
        if (this.dismissListener != null) {
            this.dismissListener.onReminderDismissed();
        }
    }

    /**
     * Color.WHITE equals -1, which onStart and onResume treat as no theme. At this default, the
     * button colors, the cancelable setting and the store click handler are not applied, and the
     * positive button, built with a null listener, only dismisses.
     */
    public int themeColor = Color.WHITE;

    /**
     * Replaces the positive button's click listener once the dialog exists, which removes
     * AlertDialog's auto-dismiss. Tapping update then opens storeUrl with ACTION_VIEW and leaves
     * the dialog showing. Without storeUrl or a loaded remoteVersionCode, the tap does nothing.
     */
    public final void onResume() {
        super.onResume();
        if ((getDialog() != null) && ((getDialog() instanceof AlertDialog)) && (this.themeColor != -1)) {
            Button localButton = (((AlertDialog) getDialog()).getButton(-1));
            localButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View paramView) {
                    if ((UpdateReminderDialog.this.storeUrl != null) && (UpdateReminderDialog.this.remoteVersionCode != 0)) {
                        UpdateReminderDialog.this.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(UpdateReminderDialog.this.storeUrl)));
                    }
                }
            });
        }
    }

    /**
     * The buttons exist only after the dialog is shown, so coloring happens here. Button ids -1,
     * -2 and -3 are positive, negative and neutral.
     */
    public final void onStart() {
        super.onStart();
        if ((getDialog() instanceof AlertDialog)) {
            if (this.themeColor != -1) {
                ((AlertDialog) getDialog()).getButton(-1).setTextColor(this.themeColor);
                ((AlertDialog) getDialog()).getButton(-2).setTextColor(this.themeColor);
                ((AlertDialog) getDialog()).getButton(-3).setTextColor(this.themeColor);

                getDialog().setCancelable(this.cancelable);
            }

        }
    }

    /**
     * Only stores the flag, instead of calling DialogFragment's own setCancelable. onStart applies
     * it to the dialog when themeColor is not -1.
     */
    public final void setCancelable(boolean paramBoolean) {
        this.cancelable = paramBoolean;
    }

    /**
     * Hides DialogFragment.show and does not add the fragment itself. It saves the manager and tag
     * for the fetch task, and it needs context to be set first.
     */
    public final void show(FragmentManager manager, String tag) {
        this.fragmentManager = manager;
        this.tag = tag;
        this.preferences = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        if (this.preferences != null) {
            Calendar today = Calendar.getInstance();
            Calendar clickDate = Calendar.getInstance();
            // With no snooze saved, the default 0L is the epoch, so today is after it and the
            // check passes.
            clickDate.setTimeInMillis(this.preferences.getLong(this.clickDateKey, 0L));
            today.setTime(new Date());
            // While today is not after the saved date, the reminder is skipped and the listener is
            // told.
            if (!today.after(clickDate)) {
                if (dismissListener != null) {
                    this.dismissListener.onReminderDismissed();
                }
                return;
            }
            // Passes in the stored never-remind version. The thread pool executor lets the task
            // run alongside other AsyncTasks instead of on the serial default.
            new UpdateReminderDialog.ReminderFetchTask(
                    this,
                    getArguments().getString("configUrl"),
                    this.preferences.getInt(this.versionKey, 0)
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        if (this.dismissListener != null) {
            this.dismissListener.onReminderDismissed();
        }
    }
}
