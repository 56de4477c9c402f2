/*
 * Screen that asks for a DigitalOcean access token, loads the droplets and passes them on as hosts
 * to an import summary screen. The import button calls startFetch, which validates the token and
 * starts DigitalOceanDropletsLoader under loader id 1. onLoadFinished destroys that loader. On a
 * null result it marks the token as wrong; otherwise it posts showImportedHosts, which maps
 * droplets to CloudHostEntry objects and replaces the content frame with
 * DigitalOceanImportSummaryFragment. The submitted flag decides whether detaching is reported to
 * analytics as a user cancel.
 */
package com.server.auditor.ssh.client.digitalocean.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.myjeeva.digitalocean.pojo.Droplet;
import com.myjeeva.digitalocean.pojo.Network;
import com.myjeeva.digitalocean.pojo.Networks;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.digitalocean.loader.DigitalOceanDropletsLoader;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHostEntry;
import com.server.auditor.ssh.client.iaas.base.ui.ImportFragmentBaseWithDroplets;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.app.LoaderManager;

public class DigitalOceanImportFragment extends ImportFragmentBaseWithDroplets<Droplet>
        implements LoaderManager.LoaderCallbacks<List<Droplet>> {

    private MaterialEditText tokenField;
    private FieldValidator validator;
    /**
     * Set on any import tap, even one that then fails validation. onDetach reports a cancel only
     * while this is still false.
     */
    private boolean submitted = false;

    @Override
    protected void onInflateContent(LayoutInflater inflater, View parent) {
        inflater.inflate(R.layout.do_import_layout, (LinearLayout) parent.findViewById(R.id.container), true);
        tokenField = (MaterialEditText) parent.findViewById(R.id.editForAccessToken);
        tokenField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clears a wrong-token or required-field error as soon as the user edits the
                // token.
                tokenField.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        validator = new FieldValidator(tokenField);
    }

    protected void startFetch() {
        submitted = true;
        // An empty field stops here, before any loader is created.
        if (!validateToken()) {
            return;
        }
        String token = tokenField.getText().toString();
        Bundle extras = new Bundle();
        extras.putString(DigitalOceanDropletsLoader.EXTRA_ACCESS_TOKEN_KEY, token);
        // initLoader reuses an existing loader with id 1 instead of building one with the new
        // token, which is why onLoadFinished destroys it. forceLoad is needed because the loader
        // does not override onStartLoading, so it would not start by itself.
        LoaderManager.getInstance(this).initLoader(1, extras, DigitalOceanImportFragment.this).forceLoad();
    }

    @Override
    public androidx.loader.content.Loader<List<Droplet>> onCreateLoader(int id, Bundle args) {
        // The loading state set here is cleared in onLoadFinished.
        setLoading(true);
        return new DigitalOceanDropletsLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<Droplet>> loader, final List<Droplet> droplets) {
        // Destroying loader 1 lets the next startFetch create a fresh loader that carries the
        // current token.
        LoaderManager.getInstance(this).destroyLoader(1);
        setLoading(false);
        // null stands for any exception in the loader, not only a rejected token. Each such case
        // is reported and shown as incorrect credentials.
        if (droplets == null) {
            AnalyticsTracker.getInstance().reportDigitalOceanImportFailure(AnalyticsEvents.AnalyticsEvent.INCORRECT_CREDENTIALS);
            tokenField.setHideUnderline(false);
            tokenField.setError(getString(R.string.error_wrong_access_token));
        } else {
            // The Handler is bound to the current thread's looper, so the analytics report and the
            // fragment transaction run in a later message, outside this loader callback.
            final Handler handler = new Handler();
            final Runnable showImportedHosts = new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.getInstance().reportDigitalOceanImportSuccess(droplets.size());
                    showImportedHosts(droplets);
                    // Removes any further pending posts of this same runnable.
                    handler.removeCallbacks(this);
                }
            };
            handler.post(
                    showImportedHosts
            );
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<Droplet>> loader) {
    }

    /**
     * Each droplet becomes one host, in the same order. Its tags are the image slug, then the
     * region slug, and a null or empty slug adds no tag. For example, image slug "ubuntu" with an
     * empty region slug gives tags ["ubuntu"].
     */
    protected List<CloudHostEntry> mapDropletsToHosts(List<Droplet> droplets) {
        List<CloudHostEntry> hosts = new ArrayList<>();
        List<String> tags;
        String image;
        String region;
        for (Droplet droplet : droplets) {
            // A new list for each droplet, so no two hosts are handed the same list object.
            tags = new ArrayList<>();
            image = droplet.getImage().getSlug();
            region = droplet.getRegion().getSlug();
            if (!TextUtils.isEmpty(image)) {
                tags.add(image);
            }
            if (!TextUtils.isEmpty(region)) {
                tags.add(region);
            }

            hosts.add(createHost(droplet, tags));
        }
        return hosts;
    }

    private CloudHostEntry createHost(Droplet droplet, List<String> tags) {
        // The host label is the droplet name, and the address comes from findPublicIp.
        return new CloudHostEntry(droplet.getName(), findPublicIp(droplet.getNetworks()), tags);
    }

    /**
     * Returns the first IPv4 address whose type is "public". If none is, it falls back to the
     * first IPv4 entry of any type; a droplet without IPv4 gets its first IPv6 address, or "".
     */
    private String findPublicIp(Networks networks) {
        // Every IPv4 entry must have a non-null type for this equals call.
        for (Network network : networks.getVersion4Networks()) {
            if (network.getType().equals("public")) {
                return network.getIpAddress();
            }
        }
        List<Network> networksFound = networks.getVersion4Networks().isEmpty()
                ? networks.getVersion6Networks() : networks.getVersion4Networks();
        return networksFound.isEmpty() ? "" : networksFound.get(0).getIpAddress();
    }

    /**
     * The rule passes for any non-empty text. TextUtils.isEmpty only rejects null and zero length,
     * so whitespace alone passes.
     */
    private boolean validateToken() {
        return validator.validate(R.string.required_field,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String value) {
                        return !TextUtils.isEmpty(value);
                    }
                });
    }

    @Override
    public int getTitleRes() {
        return R.string.import_digital_ocean_hosts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupName = TermiusApplication.getTermiusAppContext().getString(R.string.digital_ocean);
        // Imported hosts go into a new group named with the localized DigitalOcean string.
        importSettings.group = new GroupDBModel(groupName);
        Activity activity = getActivity();
        // FLAG_SECURE keeps the token screen out of screenshots
        if (activity != null && AppSettings.getInstance().isScreenshotProtectionEnabled()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            // Cleared whether or not onCreate set it, so the activity is unsecured once this
            // screen is destroyed.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving before any import tap counts as a user cancel.
        if (!submitted) {
            AnalyticsTracker.getInstance().reportDigitalOceanImportFailure(AnalyticsEvents.AnalyticsEvent.USER_CANCELED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because inflateImportAction calls requireView, which needs the created view.
        inflateImportAction();
    }

    private void onImportClicked(View importButton) {
        startFetch();
    }

    private void showImportedHosts(List<Droplet> droplets) {
        Bundle args = new Bundle();
        // The summary screen gets the group and tag labels and the tag count as arguments. It gets
        // the hosts, group and tags through setters.
        args.putString("group_chosen_label", groupChosenLabel);
        args.putString("tags_chosen_label", tagsChosenLabel);
        args.putInt("count_of_tags", importSettings.tags.size());
        DigitalOceanImportSummaryFragment fragment = new DigitalOceanImportSummaryFragment<>();
        fragment.setArguments(args);
        fragment.setHosts(mapDropletsToHosts(droplets));
        fragment.setGroup(importSettings.group);
        fragment.setTags(importSettings.tags);
        try {
            // getActionBar may be null. The resulting NullPointerException is caught and logged so
            // the summary still opens.
            requireActivity().getActionBar().setTitle(fragment.getTitleRes());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // On the back stack, so Back returns to the token screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void inflateImportAction() {
        View v = requireView();

        ViewGroup frame = (ViewGroup) v.findViewById(R.id.import_action_container);
        // A layout without the action container gets no import button.
        if (frame == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(frame.getContext());
        // Clears earlier children so that repeated view creation does not stack a second action
        // layout.
        frame.removeAllViews();
        ViewGroup importAction = (ViewGroup) inflater.inflate(R.layout.aws_import_action_layout,
                frame, true);

        View saveCredentialsSwitch = importAction.findViewById(R.id.save_credentials_switch);
        // This screen reuses the AWS action layout but hides its save-credentials switch.
        saveCredentialsSwitch.setVisibility(View.GONE);
        View importButton = importAction.findViewById(R.id.import_button);
        importButton.setOnClickListener(this::onImportClicked);

    }
}
