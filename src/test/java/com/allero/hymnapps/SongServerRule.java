package com.allero.hymnapps;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.File;

import songserver.SongServer;

/**
 * Runs the song server stand-in on 127.0.0.1:18080 (where stubs/remote-config.properties points
 * PrimaryBaseUrl) and names the remote config and billing catalogue files of stubs/.
 */
public class SongServerRule extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = SongServer.start(18080, new File("stubs/songs"));
        System.setProperty("firebase.remoteconfig.file", "stubs/remote-config.properties");
        System.setProperty("billing.catalog.file", "stubs/billing-catalog.properties");
    }

    @Override
    protected void after() {
        server.stop(0);
        System.clearProperty("firebase.remoteconfig.file");
        System.clearProperty("billing.catalog.file");
    }
}
