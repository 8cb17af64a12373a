/*
 * Only inflates its layout for the grants tab of the main screen, with no data and no listeners.
 */
package com.belrarel.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrarel.app.R;

/**
 * MainActivity's third tab. FundingEndpoint declares no call yet, so there is nothing to fetch and
 * the tab only says that no grants are open.
 */
public class GrantsFragment extends Fragment {

    public GrantsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_grants, container, false);
    }
}
