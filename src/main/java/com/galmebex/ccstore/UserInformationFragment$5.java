package com.galmebex.ccstore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles replies for all three GT actions. action is the type string given to requestGtService,
 * so the same status is read differently per action.
 */
final class UserInformationFragment$5 implements ApiRequestTask.ResponseListener {
    final UserInformationFragment fragment;
    final String action;
    final Context context;

    UserInformationFragment$5(
            UserInformationFragment fragment,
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
                JSONObject jsonObject = new JSONObject(response);
                // A query reply whose status is not "200" matches none of the branches below and
                // ends in the status toast at the end.
                if (jsonObject.getString("status").equals("200") && action.equals("query")) {
                    // The status is stored before any view is touched, so the button dialog
                    // follows the server even if a later view update throws.
                    fragment.subscribeStatus = jsonObject.getString("subscribe_status");
                    if (fragment.subscribeStatus.equals("N")) {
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
                        fragment.gtPermissionText.setText((new StringBuilder("\u6B0A\u9650 : ")).append(fragment.subscribeDate).append(" \u958B\u59CB").toString());
                        fragment.gtInstallButton.setText("\u53D6\u6D88\u7533\u88DD");
                    }
                } else if (action.equals("subscribe")) {
                    if (jsonObject.getString("status").equals("200")) {
                        AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
                        aletdialog.setTitle("\u7533\u88DD\u6210\u529F");
                        aletdialog.setMessage("\u5DF2\u5B8C\u6210\u7533\u88DD\u300CGt\u8B80\u5C0F\u8AAA\u300D\u670D\u52D9");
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
                        // The panel is refreshed by a new query only once the user closes the
                        // success dialog, whichever way it is closed.
                        aletdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                UserInformationFragment.requestGtService(fragment, context, "query");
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
                    if (jsonObject.getString("status").equals("200")) {
                        TelephonyManager telephonyManager = (TelephonyManager)fragment.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        // Without READ_PHONE_STATE only a log line is written and no event is
                        // reported. The status query below is sent either way.
                        if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            Log.d("UserInformation_v1_reader", "20180730 \u7121\u6B0A\u9650");
                        } else {
                            Log.d("UserInformation_v1_reader", (new StringBuilder("20181127 Build.VERSION.SDK_INT :")).append(Build.VERSION.SDK_INT).toString());
                            Log.d("UserInformation_v1_reader", (new StringBuilder("20180730 Phone \u96FB\u4FE1\u516C\u53F8\u7DE8\u865F : ")).append(telephonyManager.getNetworkOperator()).toString());
                            Log.d("UserInformation_v1_reader", (new StringBuilder("20180730 Phone getSubscriberId() : ")).append(telephonyManager.getSubscriberId()).toString());
                            Log.d("UserInformation_v1_reader", (new StringBuilder("20180730 Phone android.os.Build.MODEL : ")).append(Build.MODEL).toString());
                            Log.d("UserInformation_v1_reader", (new StringBuilder("20180730 Phone android.os.Build.MANUFACTURER : ")).append(Build.MANUFACTURER).toString());
                            // A null subscriber id is reported as an empty string.
                            String getSubscriberId = "";
                            if (telephonyManager.getSubscriberId() != null)
                                getSubscriberId = telephonyManager.getSubscriberId();
                            // Report carrier and device details with the unsubscribe event
                            Context context = fragment.getContext();
                            // The event label joins operator, subscriber id, model, manufacturer
                            // and SDK level, each after its own prefix and separated by " / ".
                            GaTracker.trackEvent(context, "\u6211\u7684", "\u4E9E\u592A\u53D6\u6D88\u7533\u88DD", action, (new StringBuilder("\u96FB\u4FE1\u516C\u53F8\u7DE8\u865F\uFF1A")).append(telephonyManager.getNetworkOperator()).append(" / MIN\uFF1A").append(getSubscriberId).append(" / \u624B\u6A5F\u578B\u865F\uFF1A").append(Build.MODEL).append(" / \u624B\u6A5F\u5EE0\u5546\uFF1A").append(Build.MANUFACTURER).append(" / \u624B\u6A5F\u7248\u672C\uFF1A").append(Build.VERSION.SDK_INT).toString());
                        }
                        // This uses the listener's context field, since the one declared in the
                        // permission block is out of scope here. Any exception while reading or
                        // reporting phone data is caught below, and this query is then not sent.
                        UserInformationFragment.requestGtService(fragment, context, "query");
                    } else {
                        AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
                        aletdialog.setTitle("\u53D6\u6D88\u670D\u52D9");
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
                    Toast.makeText(fragment.getActivity(), "" + jsonObject.getString("status"), 0).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "\u8ACB\u78BA\u8A8D\u7DB2\u8DEF\u9023\u7DDA\u72C0\u614B", 0).show();
            }
        } catch (JSONException e) {
            // Parsing and view errors are only logged, and the panel keeps its previous text.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
