/*
 * Builds a two-tab pager of child fragments once the activity exists, hides the shared content
 * root while this page is shown, and wires a back button through the shared click guard kept in
 * MyGlobalValue. onCreateView only inflates the layout and takes the application globals;
 * onActivityCreated does the rest, so globalValue must be set before it runs.
 */
package com.galmebex.ccstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumption records page of the member area: tabs 購買紀錄 (TransactionRecordsFragment) and
 * 使用明細 (UserDetailsFragment). TransactionRecordsAdapter hands a row's retry to this page as
 * onActivityResult(20181227, RESULT_OK, intent), which goes on to the purchases tab.
 */
public final class ConsumerRecordsFragment extends Fragment {
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    private TransactionRecordsFragment transactionRecordsFragment;

    private MyGlobalValue globalValue;

    /**
     * Takes no arguments; everything the page shows comes from MyGlobalValue.
     */
    public static ConsumerRecordsFragment newInstance() {
        return new ConsumerRecordsFragment();
    }

    /**
     * Static so callers can name the page type without an instance; it is the same value written
     * to MyGlobalValue.readerType when the page is created.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.UserInformation_v1_ConsumerRecords;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_consumerrecords, container, false);
        // Cast to MyGlobalValue, so the application class must be that type or view creation fails
        // with a ClassCastException.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readerType is static, so this marks the current page for the whole app, not just for
        // this fragment.
        MyGlobalValue.readerType = PageTypes.PageType.UserInformation_v1_ConsumerRecords;
        // contentRoot is hidden here and nothing in this class shows it again.
        globalValue.contentRoot.setVisibility(View.GONE);

        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        transactionRecordsFragment = new TransactionRecordsFragment();
        adapter.addFragment(transactionRecordsFragment, "購買紀錄");
        adapter.addFragment(new UserDetailsFragment(), "使用明細");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        backButton = (ImageView) rootView.findViewById(R.id.x_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the other member pages: only the first tap while loadingFlag is
                // true goes back, after backDelay.
                globalValue.clickCount += 1;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    globalValue.loadingFlag = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            globalValue.loadingFlag = true;
                            globalValue.clickCount = 0;
                            // Checked because the fragment may have been detached during
                            // backDelay.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });
        // Resetting the counter and flag each time the page is built arms the back button for its
        // first tap.
        globalValue.clickCount = 0;
        globalValue.loadingFlag = true;
        globalValue.hideLoadingViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is forwarded, and only once the tabs exist; every other code
        // falls through to the default handling.
        if (requestCode == 20181227 && transactionRecordsFragment != null) {
            transactionRecordsFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so an index
     * always pairs a page with its title. Pages must be added before setAdapter, since getCount
     * reads the list size.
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
            // Returns the instance created in onActivityCreated rather than building a new one.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
