package com.cybezo.security.realname;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.zjut.R;

/**
 * The real-name verification flow: its first step is the agreement, shown as a child page. Once
 * the user confirms it the flow ends, and the host screen closes with RESULT_OK for its caller.
 */
public class RealNameVerifyFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container, null);
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.container, new RealNameVerifyAgreementFragment()).commit();
        }
        return view;
    }

    public void onAgreementConfirmed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
