/*
 * Wires Robolectric's media, storage and binding shadows so that every screen under test talks to
 * one SoundboardService instance, built once in the constructor. Screens reach that service in two
 * ways: through bindService, which returns its binder, and through startService intents, which
 * only reach it when idle() hands them over. Tests therefore follow each UI action with idle() or
 * play(), which also run the main looper so that the service's broadcasts get back to the screens.
 * load() and serve() prepare playlist input: one sets a manager's playlist and broadcasts it, the
 * other answers HTTP on the loopback address.
 */
package com.cyroto.bestislamicringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Plays the part of the Android host for the tests: it runs the playback service that the screens
 * bind to, hands it the intents the screens start it with, and knows every clip as a 2 s sound.
 * The device has external storage, and the media classes know an asset by its offset in the app.
 */
final class Host {
    /**
     * Used by launch() and Class.forName to build fully qualified activity and manager class
     * names, and it is also the first part of every action string the tests build.
     */
    static final String PACKAGE = "com.cyroto.bestislamicringtones";
    /**
     * These activity class names also serve as asset folder names and as name parts of per-screen
     * resources, so clip() and the tests derive paths from them.
     */
    static final String[] SCREENS = { "Audio150779", "Audio150783", "Audio150785", "Audio150786" };

    final Application app = RuntimeEnvironment.getApplication();
    final SoundboardService player;
    /**
     * The create listener overwrites this each time any MediaPlayer is made, so it always holds
     * the newest player's shadow. Tests compare it across actions to tell a resumed player from a
     * new one.
     */
    ShadowMediaPlayer lastMediaPlayer;

    Host() {
        // Every source becomes "asset@" plus its start offset. Two sources for the same asset
        // therefore compare equal however the descriptor was opened, which is what lets clip()
        // match the player's data source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> lastMediaPlayer = shadow);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each source lasts 2000 ms, so the tests' 1500 ms of play stays inside a clip and 2100 ms
        // runs past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The service is only created, never started through the controller. idle() calls
        // onStartCommand on it directly.
        player = Robolectric.buildService(SoundboardService.class).create().get();
        // Every bindService to this component gets this same service's binder, so each screen and
        // the test share one player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundboardService.class), player.onBind(null));
    }

    /**
     * A clip of a screen, as the media classes know it: by its place in the app.
     */
    DataSource clip(String screen, int index) throws IOException {
        // Index is zero-based while the files are numbered from 1. Screen "Audio150783" with index
        // 1 gives "Audio150783/playlist_617193_617121_150783/tone2.wav", because substring(5)
        // drops the "Audio" prefix.
        AssetFileDescriptor fd = app.getAssets().openFd(
                screen + "/playlist_617193_617121_" + screen.substring(5) + "/tone" + (index + 1) + ".wav");
        // Closing early leaves the offset and length readable. Only the offset reaches the data
        // source, through the constructor's transform.
        fd.close();
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /**
     * Starts a screen as the launcher does, and lets it connect to the player.
     */
    Activity start(String screen) throws ClassNotFoundException {
        return launch(screen).get();
    }

    ActivityController<? extends Activity> launch(String screen) throws ClassNotFoundException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(PACKAGE, PACKAGE + "." + screen);
        // setup() takes the activity through create, start, resume and visible with the launcher
        // intent as its intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(PACKAGE + "." + screen).asSubclass(Activity.class), launch).setup();
        // Drains what onCreate and the bind queued, so the screen is connected before the caller
        // acts on it.
        idle();
        return controller;
    }

    /**
     * Delivers the start intents meant for the player and lets the main thread run.
     */
    void idle() {
        Intent intent;
        // getNextStartedService removes each intent from the queue. Intents for other services are
        // dropped here, so a test that needs one must take it before calling idle().
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(SoundboardService.class.getName())) {
                // Each delivered intent gets flags 0 and start id 1.
                player.onStartCommand(intent, 0, 1);
            }
        }
        // Runs after the intents so that broadcasts and callbacks the service posted while
        // handling them reach the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the given time pass for the player.
     */
    void play(Duration time) {
        // Moves the main looper's clock forward, running on the way whatever the service or media
        // player scheduled, such as position updates and the completion at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Hands a playlist to a screen the way its playlist manager does after a load.
     */
    void load(Activity activity, String screen, Playlist playlist) throws ReflectiveOperationException {
        // The playlist is stored before broadcasting, so it is already in place when the receiver
        // handles PLAYLIST_LOADED during idle().
        setCurrentPlaylist(screen, playlist);
        activity.sendBroadcast(new Intent("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.broadcast.PLAYLIST_LOADED")
                .addCategory(Intent.CATEGORY_DEFAULT));
        idle();
    }

    static void setCurrentPlaylist(String screen, Playlist playlist) throws ReflectiveOperationException {
        // Invoked with a null receiver, so setCurrentPlaylist must be static. Tests also pass null
        // through it.
        Class.forName(PACKAGE + "." + screen + "_PlaylistManager").getDeclaredMethod("setCurrentPlaylist", Playlist.class)
                .invoke(null, playlist);
    }

    /**
     * A server on 127.0.0.1 that answers path with body.
     */
    static HttpServer serve(String path, String body) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back from getAddress(). A
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context matches its path as a prefix, so requests outside it, such as "/missing.m3u"
        // when path is "/list.m3u", get the server's own 404.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so non-ASCII
            // bodies are framed correctly.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
