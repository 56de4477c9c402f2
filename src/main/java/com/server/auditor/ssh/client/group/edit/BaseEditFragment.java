/*
 * Gives editor screens a shared frame: a save menu item, a title set on each resume and an
 * optional scroll wrapper. Subclasses supply the title, say whether the required field is empty,
 * attach listeners to that field once the view exists and do the saving. The menu enables save
 * from isScriptEmpty and routes its press to saveSnippet.
 */
package com.server.auditor.ssh.client.group.edit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * An editor screen: its content scrolls under a toolbar title, and the save action, enabled while
 * the required field holds text, saves it.
 */
public abstract class BaseEditFragment extends Fragment {

    protected abstract int getTitleRes();

    protected abstract boolean isScriptEmpty();

    protected abstract void initRequiredFieldsListener();

    protected abstract void saveSnippet();

    /**
     * Public so code outside the subclasses can read the title.
     */
    public int getTitleResId() {
        return getTitleRes();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the menu callbacks below are not called.
        setHasOptionsMenu(true);
    }

    protected View wrapContentView(View contentView) {
        ScrollView scrollView = new ScrollView(contentView.getContext());
        // Short content is stretched to the full height, and longer content scrolls.
        scrollView.setFillViewport(true);
        scrollView.addView(contentView);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so subclasses can find their fields here.
        initRequiredFieldsListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so coming back to this screen restores its title.
        requireActivity().setTitle(getTitleRes());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.edit_save_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem save = menu.findItem(R.id.save);
        // Before the view exists the item keeps its state, since the fields are not there to
        // check.
        if (save != null && getView() != null) {
            save.setEnabled(!isScriptEmpty());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveSnippet();
            // True marks the press as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
