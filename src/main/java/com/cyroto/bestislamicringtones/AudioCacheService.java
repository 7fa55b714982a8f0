/*
 * Keeps the in-memory audio cache map and drives three helper services: FileDownloader fetches
 * audio files, AudioCacheLoader reads a saved map from a file, and AudioCacheSaver writes the map
 * to a file. Requests arrive as intents in onStartCommand or as calls through the binder from
 * onBind, and each one starts a helper service with an intent. The three nested receivers
 * registered in onCreate take the helpers' result broadcasts, update the map, and send them out
 * again under AudioCache action names. Loads and saves are ordered through the shared fields
 * pendingSave, pendingLoad, loadingFilename and savingFilename, so a load queued behind a pending
 * save runs only after the saver reports back. onDestroy unregisters the receivers, starts a last
 * save of pendingSave and sets the map to null, after which the delegating methods return
 * defaults.
 */
package com.cyroto.bestislamicringtones;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that owns the audio cache map, starts the FileDownloader, AudioCacheLoader and
 * AudioCacheSaver services, and turns their broadcasts into AudioCache broadcasts. The AudioCache
 * methods delegate to the map and answer empty, false or NONE once the map is null, which it is
 * after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCache {
    /**
     * The whole map is replaced when the loader reports LOADED and is set to null in onDestroy.
     * The nested receivers read this field directly through their service reference.
     */
    AudioCache cache = new AudioCacheMap();

    /**
     * Each receiver field is non-null only while that receiver is registered. onCreate registers a
     * receiver only when its field is null, and onDestroy unregisters it and clears the field, so
     * each receiver is registered at most once per create and destroy cycle.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;

    /**
     * File the current map was loaded from, set by the loader receiver on LOADED. queueLoad saves
     * the map back to it before loading a different file, and onDestroy saves to it. While it is
     * empty, queueLoad starts the load at once.
     */
    String pendingSave = "";
    /**
     * File whose load waits for a save to finish. The saver receiver starts it after any saver
     * outcome and then clears it.
     */
    String pendingLoad = "";

    /**
     * loadingFilename stops a second load of the same file from starting and filters loader
     * broadcasts: only those carrying this exact name are acted on. Both fields are reset whenever
     * the loader reports an outcome.
     */
    boolean loading;
    String loadingFilename;

    /**
     * savingFilename filters saver broadcasts and stops duplicate saves, just as loadingFilename
     * does for loads, and it is reset on each saver outcome.
     */
    boolean saving;
    String savingFilename;

    private final Handler handler = new Handler();

    public AudioCacheService() {
    }

    CacheListener listener;

    /**
     * Stores the caller's listener. It is separate from the CacheServiceListener that onCreate and
     * the loader receiver attach to the map itself.
     */
    @Override
    public final void setListener(CacheListener parent) {
        listener = parent;
    }

    /**
     * Puts the map into the intent as a parcelable extra along with the target filename, then
     * starts AudioCacheSaver. It skips null or empty names, a null map, and a name equal to
     * savingFilename. For example, calling startSave("a.dat") twice before SAVED arrives starts
     * only one saver.
     */
    private void startSave(String filename) {
        if (filename != null
            && filename.length() > 0
            && cache != null) {
            if (!filename.equals(savingFilename)) {
                Intent i = new Intent(this, AudioCacheSaver.class);
                // This cast holds because this class only ever assigns AudioCacheMap instances to
                // cache.
                AudioCacheMap map = (AudioCacheMap) cache;

                i.putExtra("com.cyroto.bestislamicringtones.extra.AUDIO_CACHE", map);
                i.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
                // The flags are set before the service starts, so the saver's broadcasts already
                // match savingFilename when they arrive.
                saving = true;
                savingFilename = filename;
                startService(i);
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the file unless the name is empty, the map is null, or the same
     * file is already loading. When the file is the one queued in pendingLoad, the queue is
     * cleared so the saver receiver does not start it a second time.
     */
    final void startLoad(String filename) {
        if (filename != null
            && filename.length() > 0
            && cache != null) {
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
                loading = true;
                loadingFilename = filename;
                startService(intent);

                if (filename.equals(pendingLoad)) {
                    pendingLoad = "";
                }
            }
        }
    }

    /**
     * Trace: after "a.dat" was loaded, pendingSave is "a.dat". queueLoad("b.dat") then sets
     * pendingLoad to "b.dat" and saves "a.dat", and the saver receiver starts "b.dat" once the
     * save ends. queueLoad("a.dat") only clears pendingLoad and starts nothing, because that file
     * is already the loaded one. When no file has been loaded, the load starts at once.
     */
    public final void queueLoad(String filename) {
        if (filename != null
            && filename.length() > 0) {
            if (pendingSave != null
                && pendingSave.length() != 0) {
                // Save the current cache first; the load follows once saving is done.
                if (!filename.equals(pendingSave)) {
                    pendingLoad = filename;
                    startSave(pendingSave);
                }
                else {
                    pendingLoad = "";
                }
            }
            else {
                startLoad(filename);
            }
        }
    }

    /**
     * Returns false for a null map, an empty uri, no connectivity as reported by NetworkStatus,
     * or an uncached uri, and true otherwise. An existing file is removed asynchronously by
     * FileDeleteTask, and DeleteTaskCallback receives the outcome.
     */
    public final boolean delete(String uri) {
        // success starts out true and stays true for a cached uri, even when its path is empty or
        // its file is already gone.
        boolean success = true;
        if (cache != null) {
            if (uri != null && uri.length() > 0) {
                if (!NetworkStatus.isConnected()) {
                    success = false;
                }
                else if (!cache.isCached(uri)) {
                    success = false;
                }
                else {
                    String path = cache.getPath(uri);
                    if (path != null
                        && path.length() > 0) {
                        File toFile = new File(path);
                        // When the file is already missing, the entry is marked uncached and READY
                        // straight away, and this branch sends no DELETED broadcast.
                        if (toFile.exists()) {
                            // The deletion runs as a task, so a true return means the task was
                            // started, not that the file was removed.
                            FileDeleteTask task =
                                    new FileDeleteTask(new DeleteTaskCallback(this, uri, path));
                            task.execute(path);
                        }
                        else {
                            cache.setCached(uri, false);
                            cache.setStatus(uri, CacheStatus.READY);
                        }
                    }
                }
            }
            else {
                success = false;
            }
        }
        else {
            success = false;
        }
        return success;
    }

    /**
     * Returns true when an ALREADY_IN_CACHE broadcast was sent or the downloader was started. It
     * returns false for a null map, an empty uri or no connectivity. With force set to true, the
     * cache check is skipped and the file is always fetched again.
     */
    public final boolean download(String uri, boolean force, boolean autoplay) {
        if (cache != null && uri != null && uri.length() > 0) {
            // Already cached and present on disk: report it instead of downloading again.
            if (!force && cache.isCached(uri)) {
                String path = cache.getPath(uri);
                // A cached flag alone is not enough. When the file is missing on disk, the code
                // falls through and downloads it again.
                if (new File(path).exists()) {
                    cache.setStatus(uri, CacheStatus.READY);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.ALREADY_IN_CACHE");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", uri);
                    broadcast.putExtra("com.cyroto.bestislamicringtones.extra.TO_PATH", path);
                    broadcast.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", autoplay);
                    sendBroadcast(broadcast);
                    return true;
                }
            }
            if (NetworkStatus.isConnected()) {
                // The status moves from QUEUED here to DOWNLOADING, and then to DOWNLOADED,
                // CANCELLED or ERROR, all set by FileDownloaderReceiver.
                cache.setStatus(uri, CacheStatus.QUEUED);

                File toDir = new File(cache.getCachePath());
                // The return value of mkdirs is ignored, so a directory that already exists does
                // not stop the download.
                toDir.mkdirs();

                // The filename must be stored before getPath is read for TO_PATH below, or the
                // path would not include the new name.
                String raw = cache.createFilename(uri);
                cache.setFilename(uri, raw);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", uri);
                intent.putExtra("com.cyroto.bestislamicringtones.extra.TO_PATH", cache.getPath(uri));
                intent.putExtra("com.cyroto.bestislamicringtones.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.cyroto.bestislamicringtones.extra.OVERWRITE", false);
                ArrayList<String> unacceptable = new ArrayList<String>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.cyroto.bestislamicringtones.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * The CANCEL action goes to FileDownloader only when the status is DOWNLOADING; for QUEUED or
     * any other status nothing is sent. The result comes back as a CANCELLED broadcast, which sets
     * the status to CANCELLED.
     */
    public final void cancelDownload(String uri) {
        if (cache != null) {
            if (uri != null && uri.length() > 0) {
                CacheStatus status = cache.getStatus(uri);
                if (status != CacheStatus.QUEUED
                    && status == CacheStatus.DOWNLOADING) {
                    Intent intent = new Intent("com.cyroto.bestislamicringtones.FileDownloader.action.CANCEL",
                            null,
                            getApplicationContext(),
                            FileDownloader.class);
                    intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", uri);
                    startService(intent);
                }
            }
        }
    }

    /**
     * This and the delegating methods below return false, an empty string, CacheItem.empty() or
     * NONE once onDestroy has set the map to null, and the setters then do nothing.
     */
    @Override
    public final boolean contains(String uri) {
        return cache != null ? cache.contains(uri) : false;
    }

    @Override
    public final boolean isCached(String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCachePath() {
        return cache != null ? cache.getCachePath() : "";
    }

    @Override
    public final CacheStatus getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
    }

    @Override
    public final String getPath(String uri) {
        return cache != null ? cache.getPath(uri) : "";
    }

    @Override
    public final void setResult(String uri, int result) {
        if (cache != null) {
            cache.setResult(uri, result);
        }
    }

    @Override
    public final void setStatus(String uri, CacheStatus status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setResultAndStatus(String uri, int result, CacheStatus status) {
        if (cache != null) {
            cache.setResultAndStatus(uri, result, status);
        }
    }

    @Override
    public final void setCached(String uri, boolean exists) {
        if (cache != null) {
            cache.setCached(uri, exists);
        }
    }

    @Override
    public final void setFilename(String uri, String path) {
        if (cache != null) {
            cache.setFilename(uri, path);
        }
    }

    @Override
    public final String getFilename(String uri) {
        return cache != null ? cache.getFilename(uri) : "";
    }

    @Override
    public final String createFilename(String uri) {
        return cache != null ? cache.createFilename(uri) : "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder that wraps this service.
        ServiceBinder binder = new ServiceBinder(this);
        return binder;
    }

    @Override
    public void onCreate() {
        // The map is compared to the shared EMPTY instance by identity, so that sentinel is
        // replaced with a map this service can fill.
        if (cache == null || AudioCacheMap.EMPTY == cache) {
            cache = new AudioCacheMap();
        }

        // The loader receiver attaches the same kind of listener again after a loaded map replaces
        // this one.
        cache.setListener(new CacheServiceListener(this));

        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.cyroto.bestislamicringtones.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.cyroto.bestislamicringtones.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.cyroto.bestislamicringtones.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.cyroto.bestislamicringtones.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);

            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // The saving and loading state is reset only when the matching receiver is newly
                // registered.
                saving = false;
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     * Older versions register without that flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister broadcast receiver.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }

        // The saver receiver is already unregistered, so the SAVED broadcast for this last save is
        // not handled here. savingFilename was reset above, so this save is not dropped as a
        // duplicate. An empty pendingSave starts nothing.
        startSave(pendingSave);

        // The map's listener is removed before the map is dropped, so the listener no longer
        // refers to this destroyed service.
        if (cache != null) {
            cache.setListener((CacheListener)null);
        }
        cache = null;
    }

    /**
     * A missing FILENAME falls back to the fixed default cache file. SAVE_CACHE and LOAD_CACHE
     * call startSave and startLoad directly, so LOAD_CACHE skips the save-first step that
     * queueLoad adds. START, SET_ITEM and unknown actions do nothing. START_NOT_STICKY tells the
     * system not to restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String intentAction = intent.getAction();
        if (intentAction.equals("com.cyroto.bestislamicringtones.AudioCache.action.START")) {
            // Don't do anything.
        }
        else if (intentAction.equals("com.cyroto.bestislamicringtones.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.cyroto.bestislamicringtones_cache.dat";
            }
            startSave(filename);
        }
        else if (intentAction.equals("com.cyroto.bestislamicringtones.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.cyroto.bestislamicringtones_cache.dat";
            }

            startLoad(filename);
        }
        else if (intentAction.equals("com.cyroto.bestislamicringtones.AudioCache.action.SET_ITEM")) {
        }
        else if (intentAction.equals("com.cyroto.bestislamicringtones.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.cyroto.bestislamicringtones.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", false);
            // The OVERWRITE extra is passed as download's force flag.
            download(uri, overwrite, autoplay);
        }
        else if (intentAction.equals("com.cyroto.bestislamicringtones.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
            delete(uri);
        }
        else {
            // Don't do anything.
        }
        return START_NOT_STICKY;
    }

    /**
     * Each AudioCache broadcast adds CATEGORY_DEFAULT to match the category that the filters in
     * onCreate require, and carries extras keyed with the package prefix.
     */
    final void broadcastDownloaded(String uri, String localPath, boolean autoplay) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", uri);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.TO_PATH", localPath);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcast);
    }

    final void broadcastDownloading(String uri, String localPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", uri);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.TO_PATH", localPath);
        sendBroadcast(broadcast);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    final void broadcastDeleted(String uri, String localPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", uri);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.TO_PATH", localPath);
        sendBroadcast(broadcast);
    }

    /**
     * Sends ERROR with an empty FILE extra when no file or message is known.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILE", "");
        sendBroadcast(broadcast);
    }

    /**
     * Sends ERROR with both the message and the file name.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILE", filename);
        sendBroadcast(broadcast);
    }

    final void broadcastFileError(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILE", filename);
        sendBroadcast(broadcast);
    }

    /**
     * The status is sent as its enum name string, so a receiver can turn it back into a value with
     * CacheStatus.valueOf.
     */
    final void broadcastStatusChange(String uri, CacheStatus status) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.STATUS_CHANGE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.STATUS", status.name());
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILE", uri);
        sendBroadcast(broadcast);
    }

    final void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.cyroto.bestislamicringtones.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again later, instead of
     * onBind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Turns FileDownloader broadcasts into map updates and AudioCache broadcasts. A uri that is
     * null, empty or absent from the map is ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        private final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.DOWNLOADING".equals(intentAction)) {
                String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
                if (uri != null
                        && uri.length() > 0
                        && service.cache.contains(uri)
                        ) {
                    String localPath = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.TO_PATH");
                    service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(uri, localPath);
                }
            }
            if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.DOWNLOADED".equals(intentAction)) {
                String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
                if (uri != null
                        && uri.length() > 0
                        && service.cache.contains(uri)
                        ) {
                    String localPath = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.TO_PATH");
                    // A finished download marks the entry as cached, so a later download call
                    // without force reports ALREADY_IN_CACHE as long as the file still exists.
                    service.cache.setCached(uri, true);
                    service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri, localPath, autoplay);
                }
            } else if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
                String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
                if (uri != null
                        && uri.length() > 0
                        && service.cache.contains(uri)
                        ) {
                    // A cancelled download only changes the status, and no AudioCache broadcast is
                    // sent for it.
                    service.cache.setStatus(uri, CacheStatus.CANCELLED);
                }
            } else if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.ERROR".equals(intentAction)) {
                String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
                if (uri != null
                        && uri.length() > 0
                        && service.cache.contains(uri)
                        ) {
                    service.cache.setStatus(uri, CacheStatus.ERROR);
                    String message = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE");
                    // A non-empty error message goes into the FILE extra through
                    // broadcastFileError; otherwise a plain ERROR with an empty FILE is sent.
                    if (message != null
                            && message.length() > 0
                            ) {
                        service.broadcastFileError(message);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Only broadcasts whose filename equals loadingFilename are handled, so outcomes for an
     * earlier load that was replaced are ignored.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        private final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.LOADED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
                if (filename != null
                        && filename.equals(service.loadingFilename)
                        ) {
                    // The file just loaded becomes the save target used by queueLoad and
                    // onDestroy.
                    service.pendingSave = filename;
                    // The parcelled map replaces the current map as a whole, so entries changed
                    // since the load began are lost.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.cyroto.bestislamicringtones.extra.AUDIO_CACHE");

                    if (filename.equals(service.pendingLoad)) {
                        service.pendingLoad = "";
                    }

                    // The new map needs its own listener, since the old map's listener is not
                    // carried over.
                    service.cache.setListener(new CacheServiceListener(service));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.CANCELLED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
                if (filename != null
                        && filename.equals(service.loadingFilename)
                        ) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.ERROR".equals(intentAction)) {
                String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
                if (filename != null
                        && filename.equals(service.loadingFilename)
                        ) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFilename = "";
                }
            }
        }
    }

    /**
     * All three saver outcomes clear the saving state and then start any queued load, so a load
     * still runs when the save was cancelled or failed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        private final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.SAVED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
                if (filename != null
                        && filename.equals(service.savingFilename)
                        ) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFilename = "";

                    if (service.pendingLoad != null
                            && service.pendingLoad.length() > 0) {
                        // startLoad is skipped for a null map or a file already loading, so
                        // pendingLoad is cleared after it either way.
                        service.startLoad(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            }
            else if ("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.CANCELLED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
                if (filename != null
                        && filename.equals(service.savingFilename)
                        ) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFilename = "";

                    if (service.pendingLoad != null
                            && service.pendingLoad.length() > 0) {
                        service.startLoad(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            }
            else if ("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.ERROR".equals(intentAction)) {
                String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
                if (filename != null
                        && filename.equals(service.savingFilename)
                        ) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFilename = "";

                    if (service.pendingLoad != null
                            && service.pendingLoad.length() > 0) {
                        // This follows the same order as the SAVED branch: the state is cleared
                        // first, so a load of the same name is not blocked by stale saving fields.
                        service.startLoad(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            }
        }
    }
}
