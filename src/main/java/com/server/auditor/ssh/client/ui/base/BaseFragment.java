package com.server.auditor.ssh.client.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;

import androidx.fragment.app.Fragment;

/** Base of the app's screens that inflate their own content view. */
public class BaseFragment extends Fragment {

    /** Returns the inflated content as the fragment's view. */
    protected View attachContentView(View contentView) {
        return contentView;
    }

    /** Puts the content into the base layout, below a top margin of the given dimension. */
    protected View wrapInBaseLayout(View contentView, @LayoutRes int baseLayoutRes, @DimenRes int topMarginRes) {
        ViewGroup base = (ViewGroup) LayoutInflater.from(contentView.getContext()).inflate(baseLayoutRes, null, false);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(topMarginRes);
        base.addView(contentView, params);
        return base;
    }
}
