/*
 * Opens the AWS entry from the navigation drawer and drives its credentials form against a local
 * S3Server holding two buckets, one of them with two objects. Each test points AmazonS3Client at
 * that server through a system property and marks onboarding complete before opening the screen;
 * afterwards it clears the property and stops the server. Outcomes are read from field errors, the
 * fragment shown in the container, the bucket list adapter, toasts, and the storage entries where
 * saved keys go. Network replies are posted to the main looper, so the tests poll with await,
 * which idles the looper.
 */
package com.server.auditor.ssh.client.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.android.services.s3.AmazonS3Client;
import com.amazonaws.regions.Regions;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.aws.buckets.AmazonBucketsFragment;
import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel;
import com.server.auditor.ssh.client.aws.buckets.BucketsListFragment;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import s3server.S3Server;

/** Connecting to S3 from the drawer's AWS entry, against the S3 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmazonBucketsTest {
    /**
     * The only key pair the server accepts; any other secret is refused.
     */
    private static final String ACCESS_KEY = "AKIDCLOUD";
    private static final String SECRET_KEY = "cloud-secret";

    private S3Server server;
    private CloudServersActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, and url reports where it listens.
        server = new S3Server(ACCESS_KEY, SECRET_KEY, 0);
        // "logs" holds two object keys and "backups" holds none; they are listed in the order they
        // are added.
        server.addBucket("logs", "2026/app.log", "2026/db.log");
        server.addBucket("backups");
        System.setProperty(AmazonS3Client.ENDPOINT_PROPERTY, server.url());
        AppSettings.getInstance().setOnboardingCompleted(true);
        activity = openFromDrawer();
    }

    @After
    public void stop() {
        System.clearProperty(AmazonS3Client.ENDPOINT_PROPERTY);
        server.stop();
    }

    /**
     * Starts the drawer activity, taps its AWS item and builds the activity from the recorded
     * intent; the action check makes sure the AWS flow was the one requested.
     */
    private static CloudServersActivity openFromDrawer() {
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.aws_import_item, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("action_aws", started.getAction());
        CloudServersActivity cloud = Robolectric.buildActivity(CloudServersActivity.class, started).setup().get();
        // Idling lets startup work posted to the main looper finish, including any automatic load
        // from saved keys.
        shadowOf(Looper.getMainLooper()).idle();
        return cloud;
    }

    /**
     * Fills both key fields and the bucket name, then taps the button; an empty bucket name lists
     * all buckets, while a named one is checked on its own.
     */
    private void connect(String accessKey, String secretKey, String bucket) {
        ((EditText) activity.findViewById(R.id.editForAccessKey)).setText(accessKey);
        ((EditText) activity.findViewById(R.id.editForSecretKey)).setText(secretKey);
        ((EditText) activity.findViewById(R.id.specific_bucket_name)).setText(bucket);
        activity.findViewById(R.id.view_buckets_button).performClick();
    }

    /**
     * Idles and checks before each 25 ms sleep, up to 400 rounds (about 10 seconds), and throws if
     * the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The fragment in the container tells the form (AmazonBucketsFragment) apart from the bucket
     * list.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * This is null until the bucket list view exists, so callers check it before reading its
     * adapter.
     */
    private ListView bucketList() {
        return activity.findViewById(R.id.buckets_list);
    }

    /**
     * An entry that was never written falls back to an empty byte array and so reads as "".
     */
    private static String saved(String key) {
        return new String(AppSettings.getInstance().getKeyValueStorage().getData(key, new byte[0]));
    }

    @Test
    public void rightKeysListTheBucketsInThePickedRegion() throws Exception {
        // The picker lists Regions values in enum order, so an index into Regions.values() selects
        // that region.
        activity.findViewById(R.id.regionLayout).performClick();
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        int euWest = Arrays.asList(Regions.values()).indexOf(Regions.EU_WEST_1);
        regions.getListView().performItemClick(null, euWest, euWest);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eu-west-1", ((TextView) activity.findViewById(R.id.regionTextView)).getText().toString());

        connect(ACCESS_KEY, SECRET_KEY, "");
        await(() -> bucketList() != null && bucketList().getAdapter() != null);
        // Both buckets come back in the order the server added them.
        assertEquals(2, bucketList().getAdapter().getCount());
        assertEquals("logs", bucketList().getAdapter().getItem(0));
        assertEquals("backups", bucketList().getAdapter().getItem(1));
        // The save switch was off: nothing is kept.
        assertEquals("", saved("613537C447A8182B3109229DB0C8"));
    }

    @Test
    public void wrongKeysAreRefused() throws Exception {
        // A wrong secret puts errors on both key fields and keeps the form on screen.
        EditText accessKey = activity.findViewById(R.id.editForAccessKey);
        connect(ACCESS_KEY, "not-the-secret", "");
        await(() -> accessKey.getError() != null);
        assertNotNull(((EditText) activity.findViewById(R.id.editForSecretKey)).getError());
        assertTrue(shown() instanceof AmazonBucketsFragment);
    }

    @Test
    public void aNamedBucketIsCheckedByListingItsObjects() throws Exception {
        ((SwitchCompat) activity.findViewById(R.id.save_credentials_switch)).setChecked(true);
        EditText bucket = activity.findViewById(R.id.specific_bucket_name);
        // A bucket that does not exist puts an error on the bucket field, and the access key is
        // not saved even with the switch on.
        connect(ACCESS_KEY, SECRET_KEY, "nope");
        await(() -> bucket.getError() != null);
        assertEquals("", saved("613537C447A8182B3109229DB0C8"));

        // The existing bucket passes the check, and only then are both keys written to their
        // storage entries.
        connect(ACCESS_KEY, SECRET_KEY, "logs");
        await(() -> saved("613537C447A8182B3109229DB0C8").equals(ACCESS_KEY));
        assertEquals(SECRET_KEY, saved("61CEEB4A59130A82D768BC147474"));
        assertNull(((EditText) activity.findViewById(R.id.editForAccessKey)).getError());
        assertTrue(shown() instanceof AmazonBucketsFragment);
    }

    @Test
    public void savedKeysOpenTheBucketsAndCanBeForgotten() throws Exception {
        ((SwitchCompat) activity.findViewById(R.id.save_credentials_switch)).setChecked(true);
        connect(ACCESS_KEY, SECRET_KEY, "");
        // With the save switch on, a good connection moves straight to the bucket list.
        await(() -> shown() instanceof BucketsListFragment);

        // Reopening from the drawer shows that saved keys load the list without the form being
        // filled in.
        activity = openFromDrawer();
        await(() -> bucketList() != null && bucketList().getAdapter() != null);
        assertEquals(2, bucketList().getAdapter().getCount());

        // Going back returns to the form, which is filled from the saved keys.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ACCESS_KEY, ((EditText) activity.findViewById(R.id.editForAccessKey)).getText().toString());
        // Forgetting asks for confirmation; the positive button clears both storage entries and
        // the access key field.
        shadowOf(activity).clickMenuItem(R.id.forget_aws_credentials);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", saved("613537C447A8182B3109229DB0C8"));
        assertEquals("", saved("61CEEB4A59130A82D768BC147474"));
        assertEquals("", ((EditText) activity.findViewById(R.id.editForAccessKey)).getText().toString());
    }

    @Test
    public void anUnknownRegionIsReported() {
        // Sets a region name that is not in Regions through the activity's shared view model,
        // without using the picker.
        new ViewModelProvider(activity).get(AwsCredentialsViewModel.class).regionData().setValue("mars-north-1");
        connect(ACCESS_KEY, SECRET_KEY, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The connection attempt is answered with the incorrect-region toast, and the form stays
        // on screen.
        assertEquals(activity.getString(R.string.incorrect_region), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof AmazonBucketsFragment);
    }
}
