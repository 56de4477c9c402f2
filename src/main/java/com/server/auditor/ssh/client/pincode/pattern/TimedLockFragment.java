/*
 * Shows a timed lock screen. onCreateView inflates the layout; onViewCreated then gets the
 * activity-scoped PinScreenViewModel as its PinPresenter and attaches itself as the view. The
 * presenter drives the screen through the PinView methods, setting the progress bar's maximum and
 * current value and the remaining-time and message texts. Each setter finds its widget by id
 * through getView(), so it must not be called before the view exists.
 */
package com.server.auditor.ssh.client.pincode.pattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.pincode.PinPresenter;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;

public final class TimedLockFragment extends Fragment implements PinPresenter.PinView {

    private PinPresenter pinPresenter;

    @Override
    public void setRemainMax(int max) {
        ((ProgressBar) getView().findViewById(ViewIds.progress_remain)).setMax(max);
    }

    @Override
    public void showRemain(String remain) {
        ((AppCompatTextView) getView().findViewById(ViewIds.remain_text)).setText(remain);
    }

    @Override
    public void setRemainProgress(int progress) {
        ((ProgressBar) getView().findViewById(ViewIds.progress_remain)).setProgress(progress);
    }

    @Override
    public void showMessage(String message) {
        ((AppCompatTextView) getView().findViewById(ViewIds.message_view)).setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timed_lock_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoping to requireActivity() gives this fragment the same view model instance as the
        // activity and its other fragments, and that instance outlives configuration changes.
        pinPresenter =
                new ViewModelProvider(requireActivity()).get(PinScreenViewModel.class);
        pinPresenter.attachView(this);
    }
}
