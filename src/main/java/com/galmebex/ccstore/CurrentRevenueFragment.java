/*
 * Shows a payment summary screen. onCreateView inflates the layout and caches the MyGlobalValue
 * application state. onActivityCreated then finds each widget, fills fixed figures, attaches a
 * single-column CurrentRevenueAdapter list, and picks a layout from appState.payeeStatus and
 * appState.paymentStatus. Click handlers open the company verification page, a dialog for choosing
 * the personal or company payee type, or a breakdown dialog. The withdraw action writes
 * appState.paymentStatus in place, so the new status is shared app-wide; onActivityCreated relies
 * on rootView and appState, which the lifecycle has onCreateView set first.
 */
package com.galmebex.ccstore;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CurrentRevenueFragment extends Fragment {


    /**
     * Set in onCreateView; each status branch and the action button's click handler read its
     * payeeStatus and paymentStatus strings.
     */
    MyGlobalValue appState;//存放全域變數



    /**
     * Inflated root view; every widget in onActivityCreated is found through it.
     */
    private View rootView;

    /* UI Widget */
    private RelativeLayout checkPaymentLayout;
    TextView infoText;
    private RelativeLayout asOfDateLayout;
    private TextView asOfDateText;
    private TextView moneyText;
    private TextView moneyTempText;
    private LinearLayout remittanceLayout;
    private TextView remittanceText;
    private TextView remittanceMoneyText;
    private TextView remittanceMoneyTempText;
    private TextView descriptionText;
    Button actionButton;
    RecyclerView revenueRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_payment_currentrevenue,
                container, false);


        /*存放全域變數*/
        appState = ((MyGlobalValue) getActivity().getApplication());

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All setup is in one try. If any step throws, for instance on a null status string or a
        // view id missing from the layout, the remaining steps and listeners are skipped and only
        // a debug log records it.
        try {
            checkPaymentLayout = (RelativeLayout) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_CheckPaymentData);
            infoText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_text);
            infoText.setText("首次請款，請填寫請款資料，審核通過，即可進行請款作業。");
            asOfDateLayout = (RelativeLayout) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_AsOfDateLayout);
            asOfDateText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_AsOfDate);
            asOfDateText.setText("截至 2017/08/31，累計營收：");
            moneyText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_money);
            // The accumulated figure starts as the fixed 4900 and the remittance figure as 4870;
            // only the completed-payment branch changes moneyText afterwards, to 0.
            moneyText.setText("4900");
            moneyTempText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_money_temp);
            moneyTempText.setText(" 元");
            remittanceLayout = (LinearLayout) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_Remittance);
            remittanceText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_Remittance_text);
            remittanceText.setText("實際匯款：");
            remittanceMoneyText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_RemittanceMoney);
            remittanceMoneyText.setText("4870");
            remittanceMoneyTempText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_RemittanceMoneyTemp);
            remittanceMoneyTempText.setText(" 元 ");
            descriptionText = (TextView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_Description);
            // Html.fromHtml turns the <u> tags into an underline span so the label reads as a
            // link; its click listener is attached at the end of this method.
            descriptionText.setText(Html.fromHtml("<u>" + "(說明)" + "</u>"));
            revenueRecyclerView = (RecyclerView) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_CurrentRevenue_recycle);
            // A StaggeredGridLayoutManager with one vertical span lays the rows out as a plain
            // single-column list.
            StaggeredGridLayoutManager staggeredGridLayoutManager_StaggeredGridLayoutManager_stacked = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            revenueRecyclerView.setLayoutManager(staggeredGridLayoutManager_StaggeredGridLayoutManager_stacked);
            // The adapter is built here and kept in no field; its rows are fixed, so nothing
            // refreshes it later.
            CurrentRevenueAdapter currentRevenueAdapter = new CurrentRevenueAdapter(getActivity(), getContext());
            revenueRecyclerView.setAdapter(currentRevenueAdapter);
            actionButton = (Button) rootView.findViewById(
                    R.id.fragment_UserInformation_v1_Payment_InformationLayout_Button);
            /*按鈕區域*/
            /*沒完成*/
            if (appState.payeeStatus.equals("") || appState.payeeStatus.equals("2")) {
                checkPaymentLayout.setVisibility(View.GONE);
                actionButton.setText("填寫資料");
                // The button is resized to 116 by 40 dp with a 15 dp top margin and centered
                // horizontally.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        Math.round(MyGlobalValue.dpToPx(116, getContext()))
                        , Math.round(MyGlobalValue.dpToPx(40, getContext())));
                layoutParams.setMargins(0, Math.round(MyGlobalValue.dpToPx(15, getContext())), 0, 0);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                actionButton.setLayoutParams(layoutParams);
                revenueRecyclerView.setVisibility(View.VISIBLE);
            }/*送審後*/
            else if (appState.payeeStatus.equals("0")) {
                checkPaymentLayout.setVisibility(View.VISIBLE);
                infoText.setText("正在審核您的請款資料，約2-3個工作天，完成後將寄發email通知。");
                actionButton.setVisibility(View.GONE);
                revenueRecyclerView.setVisibility(View.VISIBLE);
            }/*審核通過/未請款*/
            else if (appState.payeeStatus.equals("1") && appState.paymentStatus.equals("")) {
                checkPaymentLayout.setVisibility(View.VISIBLE);
                infoText.setText("您的請款資料已審核通過，請點按提領現金營收按鈕，進行請款作業。");
                actionButton.setText("提領現金營收");
                // Same sizing as the data-entry case, but 140 dp wide for the longer label.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        Math.round(MyGlobalValue.dpToPx(140, getContext()))
                        , Math.round(MyGlobalValue.dpToPx(40, getContext())));
                layoutParams.setMargins(0, Math.round(MyGlobalValue.dpToPx(15, getContext())), 0, 0);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                actionButton.setLayoutParams(layoutParams);
                revenueRecyclerView.setVisibility(View.VISIBLE);
            }/*提領現金營收*/
            else if (appState.payeeStatus.equals("1") && appState.paymentStatus.equals("0")) {
                checkPaymentLayout.setVisibility(View.VISIBLE);
                infoText.setText("正在進行請款作業，約3~5個工作天，完成後將寄發email通知。");
                actionButton.setVisibility(View.GONE);
                // While a withdrawal is pending, the revenue list is hidden along with the button.
                revenueRecyclerView.setVisibility(View.GONE);

            }/*已完成請款*/
            else if (appState.payeeStatus.equals("1") && appState.paymentStatus.equals("1")) {
                checkPaymentLayout.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
                // Once paid, the accumulated figure shows 0 and the info text and remittance row
                // disappear.
                moneyText.setText("0");
                remittanceLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                revenueRecyclerView.setVisibility(View.GONE);
            }

            /*查詢請款資料按鍵*/
            checkPaymentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("UserInformation_v1_Payment_CurrentRevenue", "前往查詢請款資料頁面");
                    FragmentUtils.FragmentSwitcher.
                            switchPage(MyGlobalValue.getActivity(),
                                    MyGlobalValue.getReaderType(),
                                    VerificationCompanyFragment.newInstance(),
                                    VerificationCompanyFragment.getPageType());
                }
            });

            /*下方按鈕的對話框*/
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //資料未完成
                    if (appState.payeeStatus.equals("") || appState.payeeStatus.equals("2")) {
                        // The status is re-read on each click, so a change to appState after setup
                        // decides which action runs.
                        Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.customerdialog);
                        TextView textView = (TextView) dialog.findViewById(R.id.dialog_tv);
                        textView.setText("請選擇您的請款身份");
                        // One radio button is created per label, in list order.
                        List<String> list = new ArrayList<>(Arrays.asList("個人用戶", "企業用戶"));
                        List<RadioButton> buttonList = new ArrayList<>();
                        RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
                        for (int idx = 0; idx < list.size(); idx++) {
                            // Each button uses the radio drawable and a padding of 40, 20, 0 and
                            // 20 px. getDimension already returns pixels, hence COMPLEX_UNIT_PX
                            // for the H3 text size.
                            RadioButton radioButton = new RadioButton(getActivity());
                            radioButton.setButtonDrawable(R.drawable.radio);
                            radioButton.setPadding(40,
                                    20, 0, 20);
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX
                                    , getActivity().getResources().getDimension(R.dimen.H3));
                            radioButton.setText(list.get(idx));
                            radio_group.addView(radioButton);
                        }
                        dialog.show();

                        /*使選擇單選鈕有效*/
                        final String[] radio_group_text = {""};
                        // The chosen label lives in a one-element array because the anonymous
                        // listeners may only capture effectively final locals yet must share a
                        // value that changes; it starts as the empty string.
                        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Scans the group's children for the one whose id equals checkedId
                                // and stores its label; choosing the second button stores "企業用戶".
                                int count = group.getChildCount();
                                for (int idx = 0; idx < count; idx++) {
                                    RadioButton button = (RadioButton) group.getChildAt(idx);
                                    if (button.getId() == checkedId) {
                                        Log.e("selected RadioButton->", button.getText().toString());
                                        radio_group_text[0] = button.getText().toString();
                                    }
                                }
                            }
                        });

                        /*dialog的button_cancle*/
                        TextView button_radio_group_cancle = (TextView) dialog.findViewById(R.id.radio_group_cancle);
                        button_radio_group_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("selected RadioButton->", "取消 " + radio_group_text[0]);
                                dialog.dismiss();
                            }
                        });
                        /*dialog的button_ok*/
                        TextView button_radio_group_ok = (TextView) dialog.findViewById(R.id.radio_group_ok);
                        // OK navigates only once a label has been chosen. With the initial empty
                        // string neither branch matches and the dialog stays open.
                        button_radio_group_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                /*設定(個人用戶)*/
                                if (radio_group_text[0].equals("個人用戶")) {
                                    /*前往個人用戶*/
                                    FragmentUtils.FragmentSwitcher.
                                            switchPage(MyGlobalValue.getActivity(),
                                                    MyGlobalValue.getReaderType(),
                                                    VerificationPersonalFragment.newInstance(),
                                                    VerificationPersonalFragment.getPageType());
                                    dialog.dismiss();

                                }/*設定(企業用戶)*/
                                else if (radio_group_text[0].equals("企業用戶")) {
                                    /*前往企業用戶*/
                                    FragmentUtils.FragmentSwitcher.
                                            switchPage(MyGlobalValue.getActivity(),
                                                    MyGlobalValue.getReaderType(),
                                                    VerificationCompanyFragment.newInstance(),
                                                    VerificationCompanyFragment.getPageType());
                                    dialog.dismiss();
                                }
                            }
                        });

                    } else if (appState.payeeStatus.equals("1")) {
                        // For an approved payee the click records a withdrawal request by setting
                        // paymentStatus to "0". It then applies the in-progress branch's text and
                        // visibility directly, without rebuilding the screen.
                        appState.paymentStatus = "0";
                        infoText.setText("正在進行請款作業，約3~5個工作天，完成後將寄發email通知。");
                        actionButton.setVisibility(View.GONE);
                        revenueRecyclerView.setVisibility(View.GONE);

                    }
                }
            });
            // The breakdown dialog shows six fixed figures. The last equals the sum of the first
            // five (4900 + 0 + 0 - 30 + 0 = 4870), the same value as remittanceMoneyText.
            descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customerdialog_payment_urrentrevenue_description);
                    ((TextView) dialog.findViewById(R.id.dialog_tv1)).setText("4900");
                    ((TextView) dialog.findViewById(R.id.dialog_tv2)).setText("0");
                    ((TextView) dialog.findViewById(R.id.dialog_tv3)).setText("0");
                    ((TextView) dialog.findViewById(R.id.dialog_tv4)).setText("-30");
                    ((TextView) dialog.findViewById(R.id.dialog_tv5)).setText("0");
                    ((TextView) dialog.findViewById(R.id.dialog_tv6)).setText("4870");
                    // The buttons are looked up in the dialog's own content view after show();
                    // both OK and cancel only log and dismiss.
                    dialog.show();
                    /*dialog的button_cancle*/
                    TextView button_radio_group_cancle = (TextView) dialog.findViewById(R.id.radio_group_cancle);
                    button_radio_group_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("UserInformation_v1_Payment_CurrentRevenue", "取消 ");
                            dialog.dismiss();
                        }
                    });
                    /*dialog的button_ok*/
                    TextView button_radio_group_ok = (TextView) dialog.findViewById(R.id.radio_group_ok);
                    button_radio_group_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("UserInformation_v1_Payment_CurrentRevenue", "確定 ");
                            dialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.d("UserInformation_v1_Payment_CurrentRevenue", "onActivityCreated Exception");
        }
    }
}
