package com.belraria.videodownloader.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the tab fragments, the counterpart of BaseFragmentActivity: the first onCreateView sets
 * mCtx and mProgressDlg, then builds the root view with setView and calls initControl and
 * initData on it. The root view is made once; when the pager asks again, the same view is handed
 * back without running the setup a second time.
 */
public abstract class BaseFragment extends Fragment {
    public Context mCtx;
    public ProgressDlg mProgressDlg;
    public View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            mCtx = getActivity();
            mProgressDlg = new ProgressDlg(mCtx);
            view = setView(inflater);
            initControl(view);
            initData(view);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public abstract String getTitle();

    public abstract View setView(LayoutInflater inflater);

    public abstract void initControl(View view);

    public abstract void initData(View view);
}
