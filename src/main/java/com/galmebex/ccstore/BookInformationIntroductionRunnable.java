/*
 * Shows the short introduction text, hides the full one and sets the static
 * BookInformationFragment.bookIntroAnimating flag to TRUE. It touches views, so it must run on the
 * UI thread.
 */
package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

final class BookInformationIntroductionRunnable implements Runnable {
    BookInformationIntroductionRunnable(final BookInformationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.rootView.findViewById(R.id.bookinformation_tv_bookintroduction).setVisibility(View.VISIBLE);
        fragment.rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).setVisibility(View.GONE);

        BookInformationFragment.bookIntroAnimating = Boolean.TRUE;
    }

    final BookInformationFragment fragment;
}
