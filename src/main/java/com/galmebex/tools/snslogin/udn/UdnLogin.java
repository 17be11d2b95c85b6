/*
 * Starts a background UDN login through MemberLoginTask and relays its outcome to one registered
 * listener. Account, password and site name travel to the task in a map. The task's callbacks are
 * translated into this class's LoginListener, and a string resource fills in a missing failure
 * message.
 */
package com.galmebex.tools.snslogin.udn;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import java.util.HashMap;

/**
 * UDN登入工具 只提供登入功能。
 *
 */
public class UdnLogin {
    /**
     * launch login task
     */
    private MemberLoginTask mLoginTask;
    /**
     * Dereferenced without a null check in the task callbacks, so setUdnLoginListener must be
     * called before the task reports back.
     */
    private LoginListener mListener;

    public void setUdnLoginListener(LoginListener listener) {
        mListener = listener;
    }

    /**
     * @param mContext            context
     * @param account             UDN account
     * @param msg                 UDN password
     * @param memberLoginApi      memberLoginApi
     * @param siteName            siteName
     * @param linkedforbusinessId linkedforbusinessId
     */
    public void startLogin(final Context mContext,
                           String account,
                           String msg,
                           String memberLoginApi,
                           String siteName,
                           String linkedforbusinessId) {
        // A new task starts only when none exists or the previous one is pending or finished; a
        // call while one is running is ignored without any callback.
        if (mLoginTask == null || !mLoginTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            HashMap<String, String> userInfo = new HashMap<>();
            userInfo.put("account", account);
            userInfo.put("password", msg);
            userInfo.put("siteName", siteName);
            mLoginTask = new MemberLoginTask(mContext, PublicVariable.login_type_udn, userInfo, null,
                    memberLoginApi, linkedforbusinessId);
            mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mLoginTask.setLoginListener(new MemberLoginTask.LoginListener() {
                @Override
                public void onLoginSuccess(MemberData data) {
                    // A success with null data reaches neither listener method.
                    if (data != null) {
                        mListener.onLoginSuccess(data);
                    }
                }

                @Override
                public void onLoginFailed(String msg) {
                    if (msg != null) {
                        mListener.onLoginFailed(msg);
                    } else {
                        // Fallback text used when the task fails without a message.
                        mListener.onLoginFailed(mContext.getResources().getString(R.string.member_udn_login_dialog_result_failed));
                    }
                }

            });
        }
    }

    /**
     * login listener
     */
    public interface LoginListener {
        /**
         * on login success
         *
         * @param mMemberData MemberData
         */
        void onLoginSuccess(MemberData mMemberData);

        /**
         * on login failed
         *
         * @param errorMessage ErrorMsg
         */
        void onLoginFailed(String errorMessage);

    }
}
