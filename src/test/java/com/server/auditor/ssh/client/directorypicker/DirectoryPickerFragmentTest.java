/*
 * Opens the directory picker from the navigation drawer and picks a folder through the system tree
 * chooser, then checks the toast and that the picker has closed. Reopening the picker shows that
 * folder as the only recent entry, and clicking the entry picks it again with the same toast.
 */
package com.server.auditor.ssh.client.directorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerFragmentTest {

    /**
     * A storage-access tree URI; the toast and the recent entry are expected to show it exactly as
     * given, percent-encoding included.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3ADownload";

    @Test
    public void directoryIsPickedFromTreeAndThenFromRecents() {
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        openPicker(activity);

        activity.findViewById(R.id.pick_directory_tree).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // Robolectric does not run the chooser, so the result it would return is delivered
        // straight to the activity.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.directory_picker_picked, TREE), ShadowToast.getTextOfLatestToast());
        // The picker's view is gone once a directory has been picked.
        assertNull(activity.findViewById(R.id.pick_directory_tree));

        openPicker(activity);
        LinearLayout recent = activity.findViewById(R.id.list);
        assertEquals(1, recent.getChildCount());
        assertEquals(TREE, ((TextView) recent.getChildAt(0)).getText().toString());
        // Clears the earlier toast so the next assertion can only pass on a new one.
        ShadowToast.reset();
        recent.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.directory_picker_picked, TREE), ShadowToast.getTextOfLatestToast());
    }

    private static void openPicker(SshNavigationDrawerActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.directory_picker_item, 0);
        // Idles the main looper so the fragment opened by the menu action is shown before the
        // caller looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
