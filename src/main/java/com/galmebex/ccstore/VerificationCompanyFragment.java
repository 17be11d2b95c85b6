/*
 * Inflates the company payout identity layout, marks it as the current page in
 * MyGlobalValue.readerType and wires its close button to the activity's back handling. Nothing is
 * read from the layout after onCreateView, and nothing is sent from this page.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

/**
 * Payout identity page for company accounts (企業用戶), opened from CurrentRevenueFragment. Like the
 * personal page's send step, nothing is submitted here; the close button goes back.
 */
public final class VerificationCompanyFragment extends Fragment {
    private View rootView;

    /**
     * Takes no arguments bundle; all state comes from the layout.
     */
    public static VerificationCompanyFragment newInstance() {
        return new VerificationCompanyFragment();
    }

    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.VerificationCompany;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verification_company, container, false);
        // Written on every view creation, so returning to this page from another one sets the type
        // back.
        MyGlobalValue.readerType = PageTypes.PageType.VerificationCompany;
        rootView.findViewById(R.id.x_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }
}
