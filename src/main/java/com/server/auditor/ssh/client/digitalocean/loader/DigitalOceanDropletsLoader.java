package com.server.auditor.ssh.client.digitalocean.loader;

import android.content.Context;
import android.os.Bundle;

import com.myjeeva.digitalocean.impl.DigitalOceanClient;
import com.myjeeva.digitalocean.pojo.Droplet;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every droplet visible to the access token, or null on any failure.
 */
public class DigitalOceanDropletsLoader extends androidx.loader.content.AsyncTaskLoader<List<Droplet>> {

    public static final String EXTRA_ACCESS_TOKEN_KEY = "access_token";

    private String accessToken;

    public DigitalOceanDropletsLoader(Context context, Bundle extras) {
        super(context);
        // The token is null if the extras lack the key.
        accessToken = extras.getString(EXTRA_ACCESS_TOKEN_KEY);
    }

    @Override
    public List<Droplet> loadInBackground() {
        try {
            DigitalOceanClient client = new DigitalOceanClient(accessToken);
            return new ArrayList<>(client
                    .getAvailableDroplets(1, 1000)
                    .getDroplets());
        } catch (Exception e) {
            e.printStackTrace();
            // Callers treat null as failure.
            return null;
        }
    }
}
