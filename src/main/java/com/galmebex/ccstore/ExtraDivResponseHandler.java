package com.galmebex.ccstore;

import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ExtraDivResponseHandler
    implements ApiRequestTask.ResponseListener {

    final HomeFragment fragment;

    ExtraDivResponseHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String s) {
        String s1;
        try {
            if (s == null) {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonobject = new JSONObject(s);
                s1 = jsonobject.get("status").toString();
                if (s1.equals("200")) {
                    // subscribeInfo is stored before the pager is rebuilt from it.
                    fragment.globals.subscribeInfo = jsonobject;
                    // firstLoad is cleared before setup, even if setup throws.
                    if (fragment.globals.firstLoad.booleanValue()) {
                        fragment.globals.firstLoad = Boolean.valueOf(false);
                        fragment.setupPager(fragment.viewPager);
                        // Tabs are attached after setupPager, so they follow the pager just built.
                        fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                        fragment.showLogoutDialog();
                    } else {
                        fragment.setupPager(fragment.viewPager);
                        fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                        fragment.showLogoutDialog();
                    }
                    return;
                }
                Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
