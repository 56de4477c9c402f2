package com.server.auditor.ssh.client.iaas.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud import screen that asks for the provider's credentials (the subclass's content goes in
 * R.id.container) and fetches the provider's machines of type T. The group and tags in
 * importSettings go with every imported host.
 */
public abstract class ImportFragmentBaseWithDroplets<T> extends Fragment implements ScriptFieldListener {

    /** The group and the tags that every imported host receives. */
    public static class ImportSettings {
        public GroupDBModel group;
        public List<TagDBModel> tags = new ArrayList<>();
    }

    protected final ImportSettings importSettings = new ImportSettings();
    protected String groupChosenLabel;
    protected String tagsChosenLabel;

    protected abstract void onInflateContent(LayoutInflater inflater, View parent);

    public abstract int getTitleRes();

    @Override
    public int getTitleResId() {
        return getTitleRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.import_base_layout, container, false);
        onInflateContent(inflater, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupChosenLabel = importSettings.group != null ? importSettings.group.getTitle() : null;
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : importSettings.tags) {
            titles.add(tag.getTitle());
        }
        tagsChosenLabel = TextUtils.join(", ", titles);
    }

    /** Shows the progress bar and disables the import action while the fetch runs. */
    protected void setLoading(boolean loading) {
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        View importButton = view.findViewById(R.id.import_button);
        if (importButton != null) {
            importButton.setEnabled(!loading);
        }
    }
}
