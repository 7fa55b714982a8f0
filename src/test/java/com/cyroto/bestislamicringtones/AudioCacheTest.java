/*
 * Robolectric tests of the audio cache against a local HTTP server. serveClips starts the server
 * and the services; command feeds an action to AudioCacheService and forwards the downloader
 * intents it starts; awaitDownloader waits for the downloader's outcome before delivering
 * broadcasts. AsyncTask work runs on the calling thread, while the clips themselves come through
 * real sockets. The tests cover downloading, the already-cached and delete paths, error and cancel
 * outcomes, saving and loading the cache, and the context-menu items of three screens.
 */
package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    private static final String ACTION = "com.cyroto.bestislamicringtones.AudioCache.action.";
    private static final String BROADCAST = "com.cyroto.bestislamicringtones.AudioCache.broadcast.";
    private static final String EXTRA = "com.cyroto.bestislamicringtones.extra.";
    /**
     * Shared across tests and refilled in serveClips: byte i holds i cast to a byte, so the
     * pattern repeats every 256 bytes and a downloaded copy can be compared exactly.
     */
    private static final byte[] CLIP = new byte[20000];

    private final Host host = new Host();
    private HttpServer server;
    private String base;
    private AudioCacheService cache;
    private FileDownloader downloader;

    @Before
    public void serveClips() throws Exception {
        for (int i = 0; i < CLIP.length; i++) {
            CLIP[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // The declared length of 20000 matches the body exactly.
            exchange.sendResponseHeaders(200, CLIP.length);
            exchange.getResponseBody().write(CLIP);
            exchange.close();
        });
        // A response length of 0 makes HttpServer send a chunked body; 200 writes of 1000 bytes
        // with 20 ms pauses take about four seconds, long enough to cancel mid-download.
        server.createContext("/slow.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 200; i++) {
                    out.write(CLIP, 0, 1000);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        // Serves an HTML content type, which the error test expects to end in ERROR.
        server.createContext("/page.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("<p/>\n".getBytes());
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        host.start("Audio150783");
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // Runs AsyncTask work synchronously on the calling thread, so a task has finished by the
        // time the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private void command(String action, String uri) {
        // Flags 0 and start id 1 are passed directly, because the service is driven by hand.
        cache.onStartCommand(new Intent(ACTION + action).putExtra(EXTRA + "FROM_URI", uri), 0, 1);
        Intent started;
        // Robolectric records startService calls instead of running them; this loop drains them
        // and hands only the FileDownloader intents to the downloader instance, dropping the rest.
        while ((started = shadowOf(host.app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(FileDownloader.class.getName())) {
                downloader.onStartCommand(started, 0, 1);
            }
        }
    }

    /**
     * Waits for the downloader to report one of the given events, then delivers the broadcasts.
     */
    private String awaitDownloader(String... events) throws InterruptedException {
        // Polls every 10 ms for up to about 10 seconds, scanning the newest broadcasts first.
        for (int waited = 0; waited < 10000; waited += 10) {
            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            for (int i = sent.size() - 1; i >= 0; i--) {
                for (String event : events) {
                    if (("com.cyroto.bestislamicringtones.FileDownloader.broadcast." + event).equals(sent.get(i).getAction())) {
                        // Clearing before host.idle() means broadcast() afterwards sees only what
                        // is sent during the idle, such as the cache's own DOWNLOADED.
                        shadowOf(host.app).clearBroadcastIntents();
                        host.idle();
                        return event;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the downloader reported nothing");
    }

    /**
     * True when any recorded broadcast carries the cache's action for event.
     */
    private boolean broadcast(String event) {
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ((BROADCAST + event).equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDownloadedClipIsKeptInTheCacheUntilDeleted() throws Exception {
        String uri = base + "/clip.wav";
        command("DOWNLOAD", uri);
        assertEquals("DOWNLOADED", awaitDownloader("DOWNLOADED", "ERROR"));
        assertTrue(broadcast("DOWNLOADED"));
        assertTrue(cache.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(uri));
        // The file on disk must equal the served bytes and sit in the audio folder of the external
        // cache directory.
        assertArrayEquals(CLIP, Files.readAllBytes(new File(cache.getPath(uri)).toPath()));
        assertEquals(new File(host.app.getExternalCacheDir(), "audio"), new File(cache.getPath(uri)).getParentFile());

        shadowOf(host.app).clearBroadcastIntents();
        // A second request for a clip already cached is answered with ALREADY_IN_CACHE.
        command("DOWNLOAD", uri);
        assertTrue(broadcast("ALREADY_IN_CACHE"));

        command("DELETE", uri);
        host.idle();
        assertTrue(broadcast("DELETED"));
        assertFalse(new File(cache.getPath(uri)).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void aPageOrAMissingClipIsAnErrorAndACancelStopsADownload() throws Exception {
        // A text/html response and a 404 for /missing.wav both end in ERROR, and the 404 leaves no
        // file behind.
        command("DOWNLOAD", base + "/page.wav");
        assertEquals("ERROR", awaitDownloader("DOWNLOADED", "ERROR"));
        assertEquals(CacheStatus.ERROR, cache.getStatus(base + "/page.wav"));
        assertTrue(broadcast("ERROR"));

        command("DOWNLOAD", base + "/missing.wav");
        assertEquals("ERROR", awaitDownloader("DOWNLOADED", "ERROR"));
        assertFalse(new File(cache.getPath(base + "/missing.wav")).exists());

        String slow = base + "/slow.wav";
        command("DOWNLOAD", slow);
        // Waiting for DOWNLOADING makes sure the cancel hits a transfer already under way.
        assertEquals("DOWNLOADING", awaitDownloader("DOWNLOADING"));
        cache.cancelDownload(slow);
        // The START command carries no URI; it runs command's drain loop, which passes any
        // downloader intent queued since then to the downloader.
        command("START", null);
        assertEquals("CANCELLED", awaitDownloader("CANCELLED", "DOWNLOADED"));
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(slow));
        // After a cancel, neither the final file nor the .part file is left.
        assertFalse(new File(cache.getPath(slow)).exists());
        assertFalse(new File(cache.getPath(slow) + ".part").exists());
    }

    @Test
    public void theCacheIsSavedAndLoadedWithItsItemsAndStates() throws Exception {
        cache.setFilename("http://a/1.wav", "1.wav");
        cache.setCached("http://a/1.wav", true);
        // The result 42 and both statuses must come back unchanged after the save and load below.
        cache.setResultAndStatus("http://a/1.wav", 42, CacheStatus.READY);
        cache.setStatus("http://a/2.wav", CacheStatus.QUEUED);
        // The service passes the save request on to AudioCacheSaver, which is run here by calling
        // onHandleIntent directly on the started intent.
        cache.onStartCommand(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "Audio150783_cache.dat"), 0, 1);
        Intent save = shadowOf(host.app).getNextStartedService();
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        host.idle();
        assertTrue(broadcast("SAVED"));

        AudioCacheService reloaded = Robolectric.buildService(AudioCacheService.class).create().get();
        reloaded.onStartCommand(new Intent(ACTION + "LOAD_CACHE").putExtra(EXTRA + "FILENAME", "Audio150783_cache.dat"), 0, 1);
        Intent load = shadowOf(host.app).getNextStartedService();
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        host.idle();
        assertTrue(broadcast("LOADED"));
        assertTrue(reloaded.isCached("http://a/1.wav"));
        assertEquals("1.wav", reloaded.getFilename("http://a/1.wav"));
        assertEquals(42, reloaded.getItem("http://a/1.wav").result);
        assertEquals(CacheStatus.READY, reloaded.getStatus("http://a/1.wav"));
        assertEquals(CacheStatus.QUEUED, reloaded.getStatus("http://a/2.wav"));
        reloaded.setStatus("http://a/2.wav", CacheStatus.DOWNLOADING);
        // The map read back from the file must still be connected to the service, so a status
        // change still broadcasts STATUS_CHANGE.
        assertTrue("the loaded map still announces its changes", broadcast("STATUS_CHANGE"));
    }

    @Test
    public void aMissingCacheFileLoadsAsAnEmptyMap() {
        AudioCacheLoader loader = Robolectric.buildService(AudioCacheLoader.class).create().get();
        // A file name that was never saved still yields LOADED, carrying an empty AudioCacheMap
        // instead of an error.
        loader.onHandleIntent(new Intent().putExtra(EXTRA + "FILENAME", "none.dat"));
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        Intent loaded = sent.get(sent.size() - 1);
        assertEquals("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.LOADED", loaded.getAction());
        AudioCacheMap map = loaded.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        assertFalse(map.contains("http://a/1.wav"));
    }

    @Test
    public void theContextItemsReachTheCacheService() throws Exception {
        for (String screen : new String[] { "Audio150783", "Audio150785", "Audio150786" }) {
            Activity activity = host.start(screen);
            // The playlist path ends with the screen's name minus its first five characters, for
            // example "150783" for Audio150783.
            host.load(activity, screen, new PlaylistBuilder(screen + "/playlist_617193_617121_" + screen.substring(5), "")
                    .addTracks(new String[] { base + "/clip.wav" }, new String[] { "Clip" }, new String[] { "" }, new String[] { "file" })
                    .build());
            shadowOf(host.app).clearStartedServices();
            String[] actions = { "DOWNLOAD", "DOWNLOAD", "DELETE" };
            // Context groups 11 and 12 send DOWNLOAD and group 19 sends DELETE; only group 11 sets
            // AUTOPLAY.
            int[] groups = { 11, 12, 19 };
            for (int i = 0; i < 3; i++) {
                RoboMenuItem item = new RoboMenuItem(0);
                item.setGroupId(groups[i]);
                activity.onContextItemSelected(item);
                Intent sent = shadowOf(host.app).getNextStartedService();
                assertEquals(ACTION + actions[i], sent.getAction());
                assertEquals(AudioCacheService.class.getName(), sent.getComponent().getClassName());
                assertEquals(base + "/clip.wav", sent.getStringExtra(EXTRA + "FROM_URI"));
                if (i < 2) {
                    assertEquals("group 11 plays the clip once it is downloaded", i == 0, sent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
                }
            }
            // Each menu item must have started exactly one service.
            assertNull(shadowOf(host.app).getNextStartedService());
            activity.finish();
        }
    }
}
