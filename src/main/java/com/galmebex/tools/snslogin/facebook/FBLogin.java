/*
 * Signs in to Facebook with read permissions, then sends the resulting access token to a
 * MemberLoginTask and passes that task's outcome to the LoginListener. startLogin does nothing
 * unless setPermissionsList has supplied a non-null list. Every callback calls mListener without a
 * null check, so setFBLoginListener must be called before login starts. The callback is registered
 * on the caller's CallbackManager, so the activity has to pass its activity results to that
 * manager for any of these callbacks to run. After sign-in, a Graph "me" request for id, name and
 * link triggers the member login, which reads the token from AccessToken.getCurrentAccessToken()
 * rather than from the returned JSON.
 */
package com.galmebex.tools.snslogin.facebook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FBLogin {

    /**
     * Read permissions requested at login; while this is null, startLogin returns without doing
     * anything.
     */
    private List<String> mPermissionsList;
    private LoginListener mListener;

    /**
     * Most recently started member login task, replaced each time the Graph "me" request
     * completes.
     */
    private MemberLoginTask mLoginTask;

    public void setFBLoginListener(LoginListener mListener) {
        this.mListener = mListener;
    }

    public void setPermissionsList(List<String> mPermissionsList) {
        this.mPermissionsList = mPermissionsList;
    }

    /**
     * last_app and AWS_Cognito_ID are not used here; they are handed unchanged to MemberLoginTask.
     */
    public void startLogin(final Activity mActivity, CallbackManager mCallbackManager, final String last_app, final String AWS_Cognito_ID) {
        if (mPermissionsList != null) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, mPermissionsList);
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    final AccessToken _mAccessToken = loginResult.getAccessToken();

                    GraphRequest _mPicResult = GraphRequest.newMeRequest(_mAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                        }
                    });
                    _mPicResult.executeAsync();

                    // This request's completion, not the login callback itself, is what starts the
                    // member login, so a failed Graph call still reaches this callback with the
                    // token already current.
                    GraphRequest request = GraphRequest.newMeRequest(_mAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            HashMap<String, String> _LoginParams = new HashMap<String, String>();
                            AccessToken.getCurrentAccessToken().getUserId();
                            AccessToken.getCurrentAccessToken().getApplicationId();
                            // The only login parameter for Facebook is the access token; the
                            // account argument of MemberLoginTask is null here.
                            _LoginParams.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
                            // alongside other AsyncTasks instead of queueing behind them on the
                            // default serial executor.
                            mLoginTask = (MemberLoginTask) new MemberLoginTask(mActivity.getApplicationContext(), PublicVariable.login_type_facebook, _LoginParams, null, last_app, AWS_Cognito_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            mLoginTask.setLoginListener(new MemberLoginTask.LoginListener() {
                                @Override
                                public void onLoginSuccess(MemberData mMemberData) {
                                    // A successful task that yields null MemberData produces no
                                    // listener call at all.
                                    if (mMemberData != null) {
                                        mListener.onLoginSuccess(mMemberData);
                                    }
                                }

                                @Override
                                public void onLoginFailed(String message) {
                                    // A null failure message falls back to the generic
                                    // failed-login string resource.
                                    if (message != null) {
                                        mListener.onLoginFailed(message);
                                    } else {
                                        mListener.onLoginFailed(mActivity.getResources().getString(R.string.member_udn_login_dialog_result_failed));
                                    }
                                }
                            });
                        }
                    });

                    Bundle parameters = new Bundle();
                    // "fields" limits the "me" request to id, name and link.
                    parameters.putString("fields", "id,name,link");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    // A cancelled login is reported with the same generic failure text as an
                    // error.
                    mListener.onLoginFailed(mActivity.getString(R.string.member_udn_login_dialog_result_failed));
                }

                @Override
                public void onError(FacebookException error) {
                    // On an authorization error, any cached token is logged out, which clears the
                    // current access token before the next startLogin.
                    if (error instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                    }
                    error.printStackTrace();
                    mListener.onLoginFailed(mActivity.getString(R.string.member_udn_login_dialog_result_failed));
                }
            });
        }
    }

    /**
     * Receives the final member login outcome; failures carry either the task's message or the
     * generic string resource.
     */
    public interface LoginListener {
        void onLoginSuccess(MemberData mMemberData);

        void onLoginFailed(String message);
    }

}
