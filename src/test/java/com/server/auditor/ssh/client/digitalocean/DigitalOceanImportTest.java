package com.server.auditor.ssh.client.digitalocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.myjeeva.digitalocean.pojo.Droplet;
import com.server.auditor.ssh.client.digitalocean.loader.DigitalOceanDropletsLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dropletsserver.DropletsServer;

@RunWith(RobolectricTestRunner.class)
public class DigitalOceanImportTest {
    private DropletsServer server;

    @Before
    public void startServer() throws Exception {
        server = new DropletsServer("good-token", 0);
        server.addDroplet("web", "ubuntu-22-04-x64", "nyc1", "v4:private:10.0.0.2", "v4:public:203.0.113.5");
        server.addDroplet("v6only", "debian-12-x64", "ams3", "v6:public:2001:db8::1");
        System.setProperty("digitalocean.api.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("digitalocean.api.url");
        server.stop();
    }

    private List<Droplet> load(String token) {
        Bundle extras = new Bundle();
        extras.putString(DigitalOceanDropletsLoader.EXTRA_ACCESS_TOKEN_KEY, token);
        return new DigitalOceanDropletsLoader(RuntimeEnvironment.getApplication(), extras).loadInBackground();
    }

    @Test
    public void loaderListsTheAccountsDropletsAndRefusesAWrongToken() {
        List<Droplet> droplets = load("good-token");
        assertEquals(2, droplets.size());
        assertEquals("web", droplets.get(0).getName());
        assertEquals("203.0.113.5", droplets.get(0).getNetworks().getVersion4Networks().get(1).getIpAddress());
        assertNull(load("wrong-token"));
    }
}
