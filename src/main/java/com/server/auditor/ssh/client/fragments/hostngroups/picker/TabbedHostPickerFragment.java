/*
 * A picker with three pages in a ViewPager: local sources, hosts and S3 buckets. Its tab strip
 * belongs to the activity's tabLayout, not to this fragment. newInstance keeps the three listeners
 * in fields, not in the arguments Bundle. onCreateView then builds new page fragments and hands
 * each one its listener. onResume shows the activity's tab bar and attaches a page listener that
 * tracks opening the bucket tab and gives the options menu to the current page. onPause removes
 * the page listener and hides the tab bar again.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.AmazonBucketsFragment;
import com.server.auditor.ssh.client.files.sources.tabs.LocalSourceFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.BucketSelectListener;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.HostClickListener;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.HostSelectListener;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;
import com.server.auditor.ssh.client.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class TabbedHostPickerFragment extends Fragment implements ScriptFieldListener {
    /**
     * Titles follow page order, so index 2 is the bucket tab that onPageSelected checks.
     */
    private final String[] tabTitles = new String[]{"Local", "Hosts", "S3 Buckets"};
    /**
     * The adapter holds this same list object, so clearing and refilling it changes what the
     * adapter serves.
     */
    private final List<Fragment> pages = new ArrayList<>(3);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabsAdapter adapter;

    private HostClickListener hostClickListener;
    private HostSelectListener hostListener;
    private BucketSelectListener bucketSelectListener;

    /**
     * Only the page at the given index keeps an options menu. For page 2, pages 0 and 1 get false
     * and page 2 gets true. The menu is then invalidated so it is rebuilt.
     */
    private void updateOptionsMenu(int page) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setHasOptionsMenu(i == page);
        }

        Activity activity = getActivity();
        // getActivity is null while the fragment is detached, and then the menu rebuild is
        // skipped.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public static TabbedHostPickerFragment newInstance(HostClickListener hostClickListener,
                                                       HostSelectListener hostListener,
                                                       BucketSelectListener bucketSelectListener)
    {
        // The arguments Bundle stays empty, and the listeners are set on the instance directly.
        Bundle ars = new Bundle();
        TabbedHostPickerFragment fragment = new TabbedHostPickerFragment();
        fragment.setArguments(ars);
        fragment.hostListener = hostListener;
        fragment.bucketSelectListener = bucketSelectListener;
        fragment.hostClickListener = hostClickListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pager_host_picker_fragment, container, false);

        viewPager = rootView.findViewById(R.id.view_pager);

        // Cleared first so that creating the view again does not leave six pages in the list.
        pages.clear();
        pages.add(LocalSourceFragment.newInstance(hostClickListener));
        pages.add(HostPickerFragment.newInstance(hostListener));
        pages.add(AmazonBucketsFragment.Companion.newInstance(bucketSelectListener));
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new TabsAdapter(getChildFragmentManager(), pages, tabTitles);
        viewPager.setAdapter(adapter);

        // The activity's layout must contain R.id.tabLayout. requireActivity throws if the
        // fragment is not attached.
        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener that onResume added. Each onResume creates a new one, so without
        // this step listeners would pile up.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        // The activity's tab bar, shown in onResume, goes with the picker.
        requireActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        View tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);

        // A fresh listener on each resume, matched by the removal in onPause.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // the last tab lists the S3 buckets
                if (position == tabTitles.length - 1) {
                    EventReporter.instance.getTracker().trackBucketsOpened();
                }

                // Runs for every page change, so the options menu follows the visible page.
                updateOptionsMenu(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Fixed-list adapter. getCount is the page count, getItem returns the page at an index, and getPageTitle returns its
     * title.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * A reference to the fragment's pages list, not a copy.
         */
        private final List<Fragment> pages;
        private final String[] titles;

        public TabsAdapter(@NonNull FragmentManager fm,
                           List<Fragment> pages,
                           String[] tabTitles)
        {
            super(fm);
            this.pages = pages;
            this.titles = tabTitles;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the titles array gets an empty title instead of an index error.
            if (position < titles.length) {
                return titles[position];
            } else {
                return "";
            }
        }
    }
}
