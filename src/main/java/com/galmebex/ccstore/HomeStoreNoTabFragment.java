package com.galmebex.ccstore;

import android.support.v4.app.Fragment;

/**
 * The store page shown without tabs (PageType HomeStoreNoTab). Category lists show their rank
 * badges while it is the page in fragment_layout.
 */
public class HomeStoreNoTabFragment extends Fragment {
}
