/*
 * Robolectric tests running MoreAppsClient against a local MoreAppsServer: serve starts the server
 * on a catalogue file and points the JVM's HTTP proxy at it so requests for the example host reach
 * it, load runs one category and collects listener events, and the proxy properties are cleared
 * after each test.
 */
package com.evmeRen.moreapps;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import example.moreapps.MoreAppsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsClientTest {
    static final Path CATALOGUE = Path.of("stubs/example/moreapps/catalogue.txt");

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static HttpServer serve(Path catalogue) throws Exception {
        HttpServer server = MoreAppsServer.start(catalogue);
        // http.proxyHost and http.proxyPort are the standard JVM proxy properties; HTTP
        // connections opened afterwards go to this server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    // Loads one category as MoreAppsMode does and returns the listener's events once completed.
    static List<String> load(int category) throws Exception {
        List<String> events = new ArrayList<>();
        MoreAppsClient client = new MoreAppsClient(RuntimeEnvironment.getApplication(), category, 160,
                "http://ma.moreapps.example/", Comparator.comparing(e -> ((MAEntry) e).pack));
        client.load();
        // The listener is attached after load; onStarted clears the list, so only events from the
        // run's start onwards are kept.
        client.setDataListener(new DataListener() {
            public void onStarted() { events.clear(); }
            public void onCompleted() { events.add("completed"); }
            public void onPartialFailure(int code, Exception ex) { events.add("partial " + code); }
            public void onFailure(int code, Exception ex) { events.add("failure " + code); }
            public void onSuccess(MoreAppsClient sender) { }
            public void onSuccessWithList(MoreAppsClient sender, ArrayList entries) { events.add("list " + entries.size()); }
        });
        // Polls up to 400 times 10 ms, about four seconds, until completed arrives.
        for (int i = 0; i < 400 && !events.contains("completed"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        client.destroy();
        return events;
    }

    @Test
    public void serverDownGivesFailure() throws Exception {
        // Stopping the server at once leaves the proxy port closed, so the fetch fails with code 1
        // and nothing is listed.
        serve(CATALOGUE).stop(0);
        assertEquals(List.of("failure 1", "completed"), load(0));
    }

    @Test
    public void freshCacheServedWithoutFetchStaleCacheFetched() throws Exception {
        HttpServer server = serve(CATALOGUE);
        assertEquals(List.of("list 4", "completed"), load(0));
        server.stop(0);
        // With the server gone the second load still lists 4, so category 0 comes from a cache
        // that the catalogue's checkInterval keeps fresh.
        assertEquals(List.of("list 4", "completed"), load(0));
        Path stale = Files.createTempFile("catalogue", ".txt");
        // A copy with checkInterval=0 makes the cache stale at once: category 1 first fetches and
        // lists 4, then with the server down lists the stale cache and reports partial 1.
        Files.writeString(stale, Files.readString(CATALOGUE).replace("checkInterval=86400000", "checkInterval=0"));
        server = serve(stale);
        assertEquals(List.of("list 4", "completed"), load(1));
        server.stop(0);
        assertEquals(List.of("list 4", "partial 1", "completed"), load(1));
    }
}
