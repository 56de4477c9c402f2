/*
 * Shows the string array premium_features as a plain list, one text row per entry, in a ListView
 * built in code rather than inflated from a layout. start opens it from any Context.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

/** Lists every premium feature; opened from a promo once the features are unlocked. */
public class TermiusPremiumFeaturesListActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TermiusPremiumFeaturesListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is the whole content view, so there is no layout file. simple_list_item_1 draws
        // each array entry as one line of text.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.premium_features)));
        setContentView(list);
    }
}
