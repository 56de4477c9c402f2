/*
 * Loads the account's droplets from the DigitalOcean API on a background thread, using the access
 * token passed in the constructor's Bundle. loadInBackground builds a client, optionally with the
 * custom HTTP client from httpClient(), and returns a copy of one page of droplets. It returns
 * null on any exception, and callers treat null as failure.
 */
package com.server.auditor.ssh.client.digitalocean.loader;

import android.content.Context;
import android.os.Bundle;

import com.myjeeva.digitalocean.impl.DigitalOceanClient;
import com.myjeeva.digitalocean.pojo.Droplet;

import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class DigitalOceanDropletsLoader extends androidx.loader.content.AsyncTaskLoader<List<Droplet>> {

    public static final String EXTRA_ACCESS_TOKEN_KEY = "access_token";

    private String accessToken;

    public DigitalOceanDropletsLoader(Context context, Bundle extras) {
        super(context);
        // extras must not be null. A Bundle without the key leaves the token null.
        accessToken = extras.getString(EXTRA_ACCESS_TOKEN_KEY);
    }

    @Override
    public List<Droplet> loadInBackground() {
        try {
            DigitalOceanClient client = new DigitalOceanClient("v2", accessToken, httpClient());
            // Only page 1 is requested, with up to 1000 droplets per page. The library's list is
            // copied into a new ArrayList.
            return new ArrayList<>(client
                    .getAvailableDroplets(1, 1000)
                    .getDroplets());
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception ends here, whether it comes from the token, the network or parsing,
            // so null is the only failure signal the caller gets.
            return null;
        }
    }

    /**
     * The library always addresses https://api.digitalocean.com. When the system property
     * digitalocean.api.url is set (e.g. http://127.0.0.1:8001), every request is routed to that
     * address instead; otherwise the library builds its own client (null).
     */
    private static CloseableHttpClient httpClient() {
        String url = System.getProperty("digitalocean.api.url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        // The route planner below returns this one route for every request, so all traffic goes to
        // this host whatever target the library asks for.
        HttpRoute route = new HttpRoute(HttpHost.create(url));
        // Only the http scheme is registered with the connection manager.
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
                        .<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build()))
                .setRoutePlanner((target, request, context) -> route)
                .build();
    }
}
