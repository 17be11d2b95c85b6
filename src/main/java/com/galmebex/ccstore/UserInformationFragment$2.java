package com.galmebex.ccstore;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;

/**
 * Handler for the GT button. Which dialog opens depends only on subscribeStatus, not on the button
 * label.
 */
final class UserInformationFragment$2 implements View.OnClickListener {
    final UserInformationFragment fragment;

    UserInformationFragment$2( UserInformationFragment userinformationfragment) {
        fragment = userinformationfragment;
    }

    @Override
    public final void onClick(View v) {
        Log.d("UserInformation_v1_reader", "\u4E9E\u592A\u5C08\u6848 - \u7ACB\u5373\u7533\u88DD or \u53D6\u6D88\u7533\u88DD");
        // Only "N" counts as not subscribed. Any other value opens the cancel dialog.
        if(fragment.subscribeStatus.equals("N")) {
            AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
            aletdialog.setTitle("\u7ACB\u5373\u7533\u88DD");
            aletdialog.setMessage("\u95B1\u8B80\u6D77\u91CF\u5C0F\u8AAA\uFF0C\u6BCF\u6708\u53EA\u8981 49 \u5143");
            aletdialog.setPositiveButton("\u7ACB\u5373\u7533\u88DD", new UserInformationFragment$2$1(this));
            aletdialog.setNegativeButton("\u53D6\u6D88", new UserInformationFragment$2$2(this));
            aletdialog.setOnDismissListener(new UserInformationFragment$2$3(this));
            AlertDialog dialog = aletdialog.create();
            dialog.show();
            // Dialog buttons exist only after show(), so colors are applied afterwards. -2, -1 and
            // -3 are the negative, positive and neutral button ids.
            dialog.getButton(-2).setTextColor(fragment.getResources().getColor(R.color.orange));
            dialog.getButton(-1).setTextColor(fragment.getResources().getColor(R.color.orange));
            dialog.getButton(-3).setTextColor(fragment.getResources().getColor(R.color.orange));
        } else
    {
        AlertDialog.Builder aletdialog = new AlertDialog.Builder(fragment.getActivity());
        aletdialog.setTitle("\u53D6\u6D88\u670D\u52D9");
        aletdialog.setMessage("\u6B21\u6708\u8D77\u5C07\u4E0D\u6703\u518D\u767C\u9001\u9EDE\u6578\u81F3\u60A8\u7684\u5E33\u6236\uFF0C\u4E14\u7121\u6CD5\u5132\u503C\u9EDE\u6578\uFF0C\u60A8\u7684\u5269\u9918\u9EDE\u6578\u4ECD\u53EF\u7E7C\u7E8C\u4F7F\u7528\uFF0C\u82E5\u9EDE\u6578\u5DF2\u7528\u76E1\u5247\u7121\u6CD5\u518D\u6263\u9EDE\u95B1\u8B80\u3002\u82E5\u9700\u518D\u6B21\u4F7F\u7528\uFF0C\u8ACB\u65BC\u5341\u65E5\u5F8C\u91CD\u65B0\u7533\u88DD\u3002");
        // In this dialog the roles are swapped. The positive button keeps the service and the
        // negative button sends the unsubscribe request.
        aletdialog.setPositiveButton("\u7E7C\u7E8C\u4F7F\u7528", new UserInformationFragment$2$4(this));
        aletdialog.setNegativeButton("\u53D6\u6D88\u670D\u52D9", new UserInformationFragment$2$5(this));
        aletdialog.setOnDismissListener(new UserInformationFragment$2$6(this));
        AlertDialog dialog = aletdialog.create();
        dialog.show();
        dialog.getButton(-2).setTextColor(fragment.getResources().getColor(R.color.orange));
        dialog.getButton(-1).setTextColor(fragment.getResources().getColor(R.color.orange));
        dialog.getButton(-3).setTextColor(fragment.getResources().getColor(R.color.orange));

    }
    }
}
