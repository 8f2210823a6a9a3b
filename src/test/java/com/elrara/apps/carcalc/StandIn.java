package com.elrara.apps.carcalc;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrara.apps.carcalc.configcenter.CC_Manager;
import com.elrara.libs.download.PreferenceUtil;
import com.elrara.libs.upgrade.UpgradeModel;
import com.elrara.libs.util.SharedPerferencesUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server (stubs/standin) as the network tests use it: started once on a free port of
 * this machine, over a copy of its data folder that a test may edit. The classes that use it carry
 * {@code @Config(instrumentedPackages = "standin")}: that gives them a Robolectric sandbox (class
 * loader) of their own, where ServerConfig.HOST is built with the setting; the other tests' app
 * classes are built without it and see no server.
 */
public class StandIn {

    /**
     * The writable copy of the stub data the server serves; it is null until base() has run, so
     * edit() needs base() first.
     */
    static File data;
    /**
     * Folder where the server writes its logs, read back by reports().
     */
    static File keep;
    /**
     * Doubles as the started-once flag: non-null means the server is already up and nothing is
     * copied or started again.
     */
    private static String base;

    /** http://127.0.0.1:port of the running stand-in; both hosts point at it. */
    static synchronized String base() throws Exception {
        if (base == null) {
            // Copied so that edit() never changes the checked-in stub files.
            data = copy(new File("stubs/standin/data").toPath(), Files.createTempDirectory("stand-in-data"));
            keep = Files.createTempDirectory("stand-in-keep").toFile();
            base = "http://127.0.0.1:" + new StandInServer(data, keep).start(0);
            // The property must be set before either ServerConfig class is first loaded, since
            // HOST is read when the class initializes; the check below catches a class that was
            // already loaded without it.
            System.setProperty("carcalc.server", base);
            try {
                if (!base.equals(com.elrara.apps.carcalc.config.ServerConfig.HOST)
                        || !base.equals(com.elrara.libs.config.ServerConfig.HOST)) {
                    throw new IllegalStateException("ServerConfig was built before the setting");
                }
            } finally {
                // Cleared in finally so the property is seen only by classes initialized during
                // this check, even when the check throws.
                System.clearProperty("carcalc.server");
            }
        }
        return base;
    }

    /**
     * What a new process starts from: the singletons that outlive a Robolectric test (each test has
     * a new application) are cleared.
     */
    static void freshProcess() throws Exception {
        // Each field is reset by reflection, so a renamed field makes getDeclaredField throw
        // NoSuchFieldException here.
        setStatic(CC_Manager.class, "_instance", null);
        setStatic(UpgradeModel.class, "isRequesting", false);
        setStatic(SharedPerferencesUtils.class, "sharedUtils", null);
        setStatic(PreferenceUtil.class, "preferences", null);
    }

    /** Replaces text in a data file until close(), which puts the file back. */
    static AutoCloseable edit(String file, String from, String to) throws IOException {
        final Path path = new File(data, file).toPath();
        // The untouched bytes are kept for the closer, which restores them exactly rather than
        // reversing the replacement.
        final byte[] original = Files.readAllBytes(path);
        String text = new String(original, "UTF-8");
        // Failing when the text is absent keeps a test from passing against unedited data.
        if (!text.contains(from)) {
            throw new IllegalArgumentException(file + " has no " + from);
        }
        // replace changes every occurrence, not just the first.
        Files.write(path, text.replace(from, to).getBytes("UTF-8"));
        // Meant for try-with-resources, so the file is restored even when the test fails.
        return () -> Files.write(path, original);
    }

    /** The reports the stand-in kept in a log that carry this text (e.g. the device id). */
    static List<String> reports(String log, String with) throws IOException {
        List<String> lines = new ArrayList<String>();
        File file = new File(keep, log);
        // A log the server has not written yet gives an empty list rather than an error.
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.contains(with)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** Runs the main looper's due tasks until done (the replies of the app's requests come back there). */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // The 30 s deadline is checked only after the condition, so a condition met on the last
        // round still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first runs the replies already posted before done is asked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The short sleep lets the app's background threads progress between rounds.
            Thread.sleep(20);
        }
    }

    /** GETs the URL; non-ASCII in it is percent-encoded first, as a WebView does. */
    static byte[] bytes(String url) throws IOException {
        HttpURLConnection connection;
        try {
            // URI.toASCIIString percent-encodes non-ASCII, e.g. 北京 becomes %E5%8C%97%E4%BA%AC; a
            // malformed URL becomes an IOException, so load() takes its error path.
            connection = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        // For an HTTP error status getInputStream throws, which load() also reports as a failed
        // page.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String get(String url) throws IOException {
        return new String(bytes(url), "UTF-8");
    }

    /**
     * Does with the browser's URL what a WebView does (Robolectric's loads nothing): fetches it,
     * then calls the page callbacks H5Activity set, or the error callback when the fetch fails.
     */
    static boolean load(Activity browser) {
        WebView web = (WebView) browser.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        shadow.getWebViewClient().onPageStarted(web, url, null);
        try {
            // With (?s) the pattern spans lines and keeps only the title text; a page without a
            // title does not match, so the whole body stays as the title.
            final String title = get(url).replaceAll("(?s).*<title>(.*?)</title>.*", "$1");
            // A throwaway WebView supplies the title because the shadow's getTitle does not read
            // the fetched page.
            shadow.getWebChromeClient().onProgressChanged(new WebView(browser) {
                @Override
                public String getTitle() {
                    return title;
                }
            }, 100);
            shadow.getWebViewClient().onPageFinished(web, url);
            return true;
        } catch (IOException e) {
            // On failure the page gets the connect error and then progress 100, as a failed load
            // ends.
            shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            return false;
        } finally {
            // Runs whatever the callbacks posted to the main looper before the test checks the
            // screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * DownloadManager as the system's reports a finished download: the local file name is where the
     * request asked the file to go (Robolectric's own answers a placeholder text).
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Answers one row per id named in the query, each holding the path of that request's
         * destination Uri; a query with no ids gives an empty cursor.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_FILENAME});
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                ShadowRequest request = Shadow.extract(getRequest(id));
                cursor.addRow(new Object[] {request.getDestination().getPath()});
            }
            return cursor;
        }
    }

    /** The ids the app's downloads were queued under (FileLoader keeps them to match DOWNLOAD_COMPLETE). */
    static List<Long> downloadIds(Context context) {
        List<Long> ids = new ArrayList<Long>();
        // Each key is read as download_id_ followed by the id, e.g. download_id_12 gives 12.
        for (String key : context.getSharedPreferences("apk_download", Context.MODE_PRIVATE).getAll().keySet()) {
            ids.add(Long.valueOf(key.substring("download_id_".length())));
        }
        // Sorted so a test can take the ids in ascending order whatever the map's order.
        Collections.sort(ids);
        return ids;
    }

    /**
     * Sets a static field, private ones included; the null target works only because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static File copy(Path from, Path to) throws IOException {
        // Files.walk lists a folder before its contents, so each target folder exists before its
        // files are copied; the root maps to the target folder, which already exists.
        for (Path path : (Iterable<Path>) Files.walk(from)::iterator) {
            Path target = to.resolve(from.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target);
            }
        }
        return to.toFile();
    }
}
