package com.galmebex.ccstore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.tools.snslogin.page.Fragment_Member;

/**
 * Listener that handles events on the FragmentManager
 */
final class MainActivity$2 extends android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks {
    /**
     * Every override except onFragmentViewCreated only calls super and adds no behaviour.
     */
    final MainActivity activity;
    MainActivity$2(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState){
        super.onFragmentCreated( fm,  f,  savedInstanceState);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f){
        super.onFragmentDestroyed( fm,  f);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f){
        super.onFragmentDetached( fm,  f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f){
        super.onFragmentPaused( fm,  f);
    }

    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context){
        super.onFragmentPreAttached( fm,  f,  context);

    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f){
        super.onFragmentResumed( fm,  f);
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState){
        super.onFragmentSaveInstanceState( fm,  f,  outState);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f){
        super.onFragmentStarted( fm,  f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f){
        super.onFragmentStopped( fm,  f);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        // Hand the member fragment the callback manager and login listener
        if (activity.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof Fragment_Member) {
            // While the member page fills the fragment slot, the top bar and back button are shown
            // and the chart is hidden.
            activity.findViewById(R.id.fragment_layout_top).setVisibility(View.VISIBLE);
            activity.backAction.setVisibility(View.VISIBLE);
            activity.globalValue.chartLayout.setVisibility(View.GONE);
            // Looked up by container ID rather than taken from f, so the fragment currently in the
            // slot is configured, whichever fragment's view was just created.
            Fragment_Member frg = (Fragment_Member) activity.fragmentManager.findFragmentById(R.id.fragment_layout);
            if (frg != null) {
                // Set on every view creation, so a recreated member view gets the callback manager
                // and login listener again.
                frg.setCallbackManager(activity.callbackManager);
                frg.setLoginListener(activity.loginListener);
            }
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f){
        super.onFragmentViewDestroyed( fm,  f);
    }
}
