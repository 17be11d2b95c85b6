package com.galmebex.ccstore;

import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class HomeFragment$48
    implements ApiRequestTask.ResponseListener {

    final HomeFragment this$0;

    HomeFragment$48(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void onResponse(String s) {
        String s1;
        try {
            if (s == null) {
                Toast.makeText(this$0.getActivity(), "請確認網路連線狀態", 0).show();
            } else {
                JSONObject jsonobject = new JSONObject(s);
                s1 = jsonobject.get("status").toString();
                if (s1.equals("200")) {
                    // subscribeInfo is stored before the pager is rebuilt from it.
                    this$0.globals.subscribeInfo = jsonobject;
                    // firstLoad is cleared before setup, so banner and footer refresh at most
                    // once, even if setup throws. Later responses rebuild only the pager, tabs and
                    // header.
                    if (this$0.globals.firstLoad.booleanValue()) {
                        this$0.globals.firstLoad = Boolean.valueOf(false);
                        HomeFragment.setupPager(this$0, this$0.viewPager);
                        // Tabs are attached after setupPager, so they follow the pager just built.
                        this$0.tabLayout.setupWithViewPager(this$0.viewPager);
                        HomeFragment.refreshHeader(this$0);
                        HomeFragment.refreshBanner(this$0);
                        HomeFragment.refreshFooter(this$0);
                    } else {
                        HomeFragment.setupPager(this$0, this$0.viewPager);
                        this$0.tabLayout.setupWithViewPager(this$0.viewPager);
                        HomeFragment.refreshHeader(this$0);
                    }
                    return;
                }
                Toast.makeText(this$0.getActivity(), "Something Went Wrong", 0).show();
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
