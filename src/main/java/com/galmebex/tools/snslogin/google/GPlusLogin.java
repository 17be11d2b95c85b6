/*
 * Runs Google Sign-In through a GoogleApiClient and then a MemberLoginTask, passing the outcome to
 * the LoginListener. startLogin builds sign-in options for id, profile, email, the plus.login
 * scope and an ID token, and launches the sign-in activity with request code
 * PublicVariable.RC_SIGN_IN. The caller's activity must pass the resulting Intent to
 * getSignResult. That method turns a successful result that has an account into a MemberLoginTask.
 * The listener must be set first, because it is called without null checks. signOut detaches the
 * client only when it is connected.
 */
package com.galmebex.tools.snslogin.google;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import java.util.HashMap;

/**
 * Implements OnConnectionFailedListener because enableAutoManage needs one to report connection
 * failures of the managed client.
 */
public class GPlusLogin implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Kept between calls so that startLogin can reuse a client that is still connected.
     */
    private GoogleApiClient mGoogleApiClient;
    private LoginListener mListener;
    private MemberLoginTask mLoginTask;

    public void setLoginListener(LoginListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult error) {
        // The error's message is passed on as is, with no fallback text.
        mListener.onLoginFailed(error.getErrorMessage());
    }

    public void startLogin(Context context, FragmentActivity mFragmentActivity) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestIdToken(PublicVariable.requestIdToken)
                .build();

        // A connected client is reused. Otherwise any earlier client is released and a new one is
        // auto-managed by mFragmentActivity, so it connects and disconnects with that activity's lifecycle.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            // Auto-management is stopped before building a replacement, because one activity can
            // auto-manage only a single client with the default id and a second enableAutoManage
            // would throw.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage(mFragmentActivity);
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .enableAutoManage(mFragmentActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back in the activity's onActivityResult under RC_SIGN_IN, and that
        // Intent is what getSignResult expects.
        mFragmentActivity.startActivityForResult(signInIntent, PublicVariable.RC_SIGN_IN);
    }

    /**
     * lastApp and cognitoId are not used here; they go straight to MemberLoginTask.
     */
    public void getSignResult(final Context mContext, Intent data, final String lastApp, final String cognitoId) {
        GoogleSignInResult mSignResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (mSignResult.isSuccess()) {
            // A sign-in result that arrives while an earlier member login task is still RUNNING is
            // dropped without any listener call.
            if (mLoginTask == null || !mLoginTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                GoogleSignInAccount acct = mSignResult.getSignInAccount();

                try {
                    // A missing account or Account object is reported as a failure with fixed text
                    // instead of starting a task.
                    if ((acct != null) && (acct.getAccount() != null)) {
                        // The parameter map stays empty for Google; the Account object itself is
                        // handed to the task instead.
                        HashMap<String, String> _LoginParams = new HashMap<String, String>();
                        // Run on the thread pool executor so it does not wait behind other
                        // AsyncTasks on the serial default.
                        mLoginTask = (MemberLoginTask) new MemberLoginTask(mContext, PublicVariable.login_type_google, _LoginParams, acct.getAccount(), lastApp, cognitoId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        mLoginTask.setLoginListener(new MemberLoginTask.LoginListener() {
                            @Override
                            public void onLoginSuccess(MemberData mMemberData) {
                                // A successful task with null MemberData produces no listener
                                // call.
                                if (mMemberData != null) {
                                    mListener.onLoginSuccess(mMemberData);
                                }
                            }

                            @Override
                            public void onLoginFailed(String message) {
                                // A null failure message falls back to the generic failed-login
                                // string resource.
                                if (message != null) {
                                    mListener.onLoginFailed(message);
                                } else {
                                    mListener.onLoginFailed(mContext.getResources().getString(R.string.member_udn_login_dialog_result_failed));
                                }
                            }
                        });

                    } else {
                        mListener.onLoginFailed("mAccount is null");
                    }
                } catch (Exception e) {
                    // An exception here is only printed; the listener gets no failure call.
                    e.printStackTrace();
                }

            }
        } else {
            // An unsuccessful result, such as a cancelled sign-in, is reported with the generic
            // failure string.
            mListener.onLoginFailed(mContext.getResources().getString(R.string.member_udn_login_dialog_result_failed));
        }
    }

    public void signOut(Context mContext) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // The cast requires mContext to be the FragmentActivity that auto-manages the
                // client; a client that is not connected is left untouched.
                mGoogleApiClient.stopAutoManage((FragmentActivity) mContext);
                mGoogleApiClient.disconnect();
            }
        }
    }

    public interface LoginListener {
        void onLoginSuccess(MemberData mMemberData);

        void onLoginFailed(String message);

        void onLogout(String message);

    }

}
