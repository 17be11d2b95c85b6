/*
 * Loads the user's follow lists with a type 9 follow control request and, once they arrive, builds
 * a two-tab pager for authors and works. The reply is written into globalValue before the tab
 * fragments are created. The close button leaves the page through the activity's back handling,
 * and every reply path except a parse error hides the loading views.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Follow management (page MessageFollowManagement, opened from the messages page): loads
 * FollowControl type 9 into globalValue.followData, followWriters and followNovelList, then shows
 * the tabs for followed authors and followed works, which read those lists when they start.
 */
public final class MessageFollowManagementFragment extends Fragment {
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyGlobalValue globalValue;

    public static MessageFollowManagementFragment newInstance() {
        return new MessageFollowManagementFragment();
    }

    public static PageType getPageType() {
        return PageType.MessageFollowManagement;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagefollowmanagement, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the current reader page type as soon as the views exist, before the request
        // returns.
        MyGlobalValue.readerType = PageType.MessageFollowManagement;
        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        rootView.findViewById(R.id.x_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves like the system back key.
                getActivity().onBackPressed();
            }
        });

        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "type"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, "9"};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                try {
                    if (content == null) {
                        globalValue.hideLoadingViews();
                        // The toast uses the application context, so it still shows if the
                        // fragment has been detached in the meantime.
                        Toast.makeText(globalValue, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Invalid JSON or a missing status is only printed below, and the loading
                    // views then stay visible.
                    JSONObject json = new JSONObject(content);
                    if (!json.get("status").toString().equals("200")) {
                        globalValue.hideLoadingViews();
                        Toast.makeText(globalValue, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    globalValue.followData = json;
                    globalValue.followWriters = json.getJSONArray("follow_writer_list");
                    // A missing list key throws after followData has been set, so globals may be
                    // half updated and no tabs appear.
                    globalValue.followNovelList = json.getJSONArray("follow_novel_list");
                    // The reply can arrive after the fragment has left its activity. Child
                    // fragments need it attached, so globals are still updated but the pager is
                    // skipped.
                    if (isAdded()) {
                        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
                        adapter.addFragment(new MessageFollowManagementAuthorFragment(), "作者");
                        adapter.addFragment(new MessageFollowManagementBookFragment(), "作品");
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                    // Loading is hidden whether or not the tabs were built.
                    globalValue.hideLoadingViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask request = task.setRequestType("0");
        request.cookie = globalValue.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/FollowControl");
    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment adds to both so the indices stay
     * matched, and all pages are added before setAdapter reads the count.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls this only when the manager
            // has no fragment for the position yet.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title at the same index as the page, which setupWithViewPager uses as the tab
            // label.
            return titles.get(position);
        }
    }
}
