/*
 * Drives one category's list through a single-thread executor: load and setDataListener call
 * start, which queues a LoadTask that runs loadCached and then fetch on the worker. The worker
 * never touches the listener; it posts numbered events through post, and handleEvent applies them
 * on the main thread in the order list, failure, done, plus an optional refresh. The handler
 * object doubles as the lock for creating, stopping and posting from the worker, so stop can
 * cancel a run without late events slipping through. Icons are served separately by getIcon, which
 * downloads on the calling thread under the object's monitor and keeps its own saved map.
 */
package com.evmeRen.moreapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the more-apps list of one category: the saved DB while it is fresh (younger than its
 * checkInterval) and of the current locale, else the server's list, which is then saved.
 *
 * Wire format: GET baseUrl + "?" + params (category, lang, country and those of addParam, ordered
 * by PairValueComparator) answers JSON {"changes": "...", "checkInterval": ms, "entries": [{"pack",
 * "marketId", "marketWebId", "category", "order", "title", "desc", "isPaid", "modified",
 * "imageModified"}]}; GET baseUrl + "icon?pack=...&dpi=..." answers a PNG.
 *
 * Work runs on one worker thread and reports to the main thread through a WeakHandler; the state
 * kept there (list, error, running) is replayed to every listener set.
 */
public class MoreAppsClient {
    /**
     * Event codes posted by the worker and switched on in handleEvent; a run posts EV_LIST and/or
     * EV_FAILED and then EV_DONE, with EV_REFRESH possibly after.
     */
    private static final int EV_LIST = 1;
    private static final int EV_FAILED = 2;
    private static final int EV_DONE = 3;
    private static final int EV_REFRESH = 4;
    /**
     * Check interval used when the answer has no checkInterval: 86400000 ms is 24 hours.
     */
    private static final long DEFAULT_INTERVAL = 86400000L;
    /**
     * Connect and read timeout in ms for both the list and the icon downloads, so a stalled server
     * fails after about 15 s per phase.
     */
    private static final int TIMEOUT = 15000;

    private final Context context;
    private final int category;
    private final int dpi;
    private final String baseUrl;
    /**
     * Orders the parsed entries before they are saved and delivered.
     */
    private final Comparator comparator;
    /**
     * Extra query pairs; they also feed getFileName, so the saved DB is keyed by them.
     */
    private final ArrayList params = new ArrayList();
    private final WeakHandler handler;
    /**
     * Created lazily by start and dropped by stop, always under the handler lock.
     */
    private ExecutorService worker;
    private Updatable updateListener;
    private DataListener listener;

    // Main thread: what the listener has been told. list is also read by getIcon's threads.
    private volatile ArrayList list;
    private Exception error;
    private int errorCode;
    private boolean running;

    // Worker side: the DB as last read or fetched; a stopped worker may still be finishing.
    private volatile DB saved;
    /**
     * Icon map, loaded on the first getIcon call and only touched inside that synchronized method.
     */
    private HashMap icons;

    public MoreAppsClient(Context context, int category, int dpi, String baseUrl, Comparator comparator) {
        // Keeps the application context when there is one, falling back to the context given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.category = category;
        this.dpi = dpi;
        this.baseUrl = baseUrl;
        this.comparator = comparator;
        this.handler = new WeakHandler(this);
    }

    public void setUpdateListener(Updatable updateListener) {
        this.updateListener = updateListener;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void load() {
        // A run already in progress is not restarted, and no second onStarted is sent.
        if (running) return;
        // start sets running before onStarted reaches the listener.
        start(true, true);
        if (listener != null) listener.onStarted();
    }

    /**
     * Keeps the listener and replays the current state to it. When idle it retries after a failure
     * or a stop, and otherwise re-checks the delivered list quietly (new entries arrive as a list).
     */
    public void setDataListener(DataListener dataListener) {
        listener = dataListener;
        // Idle with a clean list: a quiet forced run, which stops at a fresh saved DB. Idle
        // otherwise: a notifying run, forced only when there is no list yet, so after a failure
        // with a list the server is asked directly.
        if (!running) {
            if (list != null && error == null) start(true, false);
            else start(list == null, true);
        }
        // Replay follows the order the events would arrive in: started, list, failure, then done.
        dataListener.onStarted();
        if (list != null) dataListener.onSuccessWithList(this, list);
        // An error is only left here while a run is in progress, because any notifying start above
        // clears it; EV_FAILED may have landed before EV_DONE.
        if (error != null) {
            if (list != null) dataListener.onPartialFailure(errorCode, error);
            else dataListener.onFailure(errorCode, error);
        }
        // A quiet run leaves running false, so completion is replayed now; a notifying run will
        // post EV_DONE itself.
        if (!running) {
            if (list != null) dataListener.onSuccess(this);
            dataListener.onCompleted();
        }
    }

    /**
     * force: read the saved DB first; notify: the listener hears the outcome, else only a changed
     * list is delivered.
     */
    private void start(boolean force, boolean notify) {
        // Quiet runs leave running and error untouched, so the listener sees no start or
        // completion for them.
        if (notify) {
            running = true;
            error = null;
        }
        // worker is checked and replaced under the lock stop() uses, so a task is never queued on
        // an executor that stop is shutting down.
        synchronized (handler) {
            if (worker == null) worker = Executors.newSingleThreadExecutor();
            worker.execute(new LoadTask(this, force, notify));
        }
    }

    public void stop() {
        synchronized (handler) {
            // shutdownNow interrupts the running task; post sees that flag and drops its events.
            if (worker != null) worker.shutdownNow();
            worker = null;
        }
        // Drops events already queued; with running false the cancelled run never reports
        // completion.
        handler.removeCallbacksAndMessages(null);
        running = false;
    }

    public void destroy() {
        // Listeners are cleared after stopping, so nothing posted earlier can reach them.
        stop();
        listener = null;
        updateListener = null;
    }

    /**
     * Only writer of list and errorCode; error and running are also reset by start and stop.
     */
    final void handleEvent(int what, int arg1, Object obj) {
        switch (what) {
            case EV_LIST:
                // The list reference is replaced whole, which lets getIcon read it from another
                // thread.
                list = (ArrayList) obj;
                if (listener != null) listener.onSuccessWithList(this, list);
                break;
            case EV_FAILED:
                errorCode = arg1;
                error = (Exception) obj;
                if (listener != null) {
                    if (list != null) listener.onPartialFailure(errorCode, error);
                    else listener.onFailure(errorCode, error);
                }
                break;
            case EV_DONE:
                running = false;
                if (listener != null) {
                    if (list != null) listener.onSuccess(this);
                    listener.onCompleted();
                }
                break;
            case EV_REFRESH:
                if (updateListener != null) updateListener.onRefresh();
                break;
        }
    }

    /**
     * Worker: delivers the saved DB (when notify) and returns true if it is fresh and of the current
     * locale.
     */
    final boolean loadCached(boolean notify) {
        // The file is read once per client; a missing, unreadable or foreign file leaves saved
        // null and the check fails.
        if (saved == null) {
            Object o = read(getFileName());
            if (o instanceof DB) saved = (DB) o;
        }
        DB db = saved;
        Locale locale = Locale.getDefault();
        // Language and country must both match what parse stamped; a locale change forces a fetch.
        if (db == null || !locale.getLanguage().equals(db.lang) || !locale.getCountry().equals(db.country))
            return false;
        // A negative age, from a clock set back, counts as stale. Example: checkInterval 86400000
        // and checked 90000000 ms ago gives age >= interval, so false and the caller fetches.
        long age = System.currentTimeMillis() - db.checked;
        if (age < 0 || age >= db.checkInterval)
            return false;
        if (notify) {
            post(EV_LIST, 0, db.entries);
            post(EV_DONE, 0, null);
        }
        return true;
    }

    /**
     * Worker: fetches and saves the list. force: the saved list has not been delivered yet, so it
     * stands in when the fetch fails.
     */
    final void fetch(boolean notify, boolean force) {
        // Snapshot taken before fetching, so the comparison below is against the DB as it was.
        DB old = saved;
        DB db;
        try {
            db = parse(new String(download(baseUrl + query()), "UTF-8"));
        } catch (Exception ex) {
            if (notify) {
                if (force && old != null) post(EV_LIST, 0, old.entries);
                // Error code: 3 for a malformed answer, 2 for a non-200 status, 1 for anything
                // else, including encoding and network failures.
                post(EV_FAILED, ex instanceof JSONException ? 3 : ex instanceof ProtocolException ? 2 : 1, ex);
                post(EV_DONE, 0, null);
            }
            return;
        }
        // A stopped worker discards the result without saving or posting it.
        if (Thread.currentThread().isInterrupted())
            return;
        saved = db;
        // Run directly on the worker, so saving finishes before the list is posted.
        new SaveDbTask(this, context, db).run();
        // Notifying runs always deliver; quiet runs only when there was no old DB or language,
        // country or changes differ, e.g. changes going from v1 to v2.
        if (notify || old == null || !(db.lang + db.country + db.changes).equals(old.lang + old.country + old.changes)) {
            post(EV_LIST, 0, db.entries);
            post(EV_DONE, 0, null);
        }
        // EV_REFRESH is posted at most once, and only when some pack is absent from the old list;
        // removals or edits alone never trigger it.
        if (old != null) {
            HashSet known = new HashSet();
            for (Object e : old.entries) known.add(((MAEntry) e).pack);
            for (Object e : db.entries) {
                if (!known.contains(((MAEntry) e).pack)) {
                    post(EV_REFRESH, 0, null);
                    break;
                }
            }
        }
    }

    // A stopped worker's thread stays interrupted; stop() holds the same lock, so nothing it
    // cancelled is posted after it cleared the queue.
    private void post(int what, int arg1, Object obj) {
        synchronized (handler) {
            // arg2 is unused and always 0.
            if (!Thread.currentThread().isInterrupted()) Message.obtain(handler, what, arg1, 0, obj).sendToTarget();
        }
    }

    private String query() throws IOException {
        // Locale read at query time, matching what parse stamps on the same fetch unless it
        // changes in between.
        Locale locale = Locale.getDefault();
        // Copy so the built-in pairs are not added to params, which getFileName also hashes.
        ArrayList all = new ArrayList(params);
        all.add(new BasicNameValuePair("category", String.valueOf(category)));
        all.add(new BasicNameValuePair("lang", locale.getLanguage()));
        all.add(new BasicNameValuePair("country", locale.getCountry()));
        Collections.sort(all, new PairValueComparator());
        StringBuilder sb = new StringBuilder();
        for (Object o : all) {
            BasicNameValuePair p = (BasicNameValuePair) o;
            // Each name and value is UTF-8 URL-encoded; the first pair gets '?' and the rest '&',
            // so the result is appended straight to baseUrl.
            sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(p.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private DB parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // A missing entries array throws JSONException, reported as error code 3.
        JSONArray array = json.getJSONArray("entries");
        DB db = new DB();
        db.entries = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            MAEntry e = new MAEntry();
            // pack is required; title, marketId and marketWebId fall back to it, and absent
            // numbers, text and flags default to 0, empty or false.
            e.pack = o.getString("pack");
            e.marketId = o.optString("marketId", e.pack);
            e.marketWebId = o.optString("marketWebId", e.pack);
            e.category = o.optInt("category");
            e.order = o.optInt("order");
            e.title = o.optString("title", e.pack);
            e.desc = o.optString("desc");
            e.isPaid = o.optBoolean("isPaid");
            e.modified = o.optLong("modified");
            e.imageModified = o.optLong("imageModified");
            db.entries.add(e);
        }
        // Sorted once here, so the saved and delivered lists share the comparator's order.
        Collections.sort(db.entries, comparator);
        Locale locale = Locale.getDefault();
        db.lang = locale.getLanguage();
        db.country = locale.getCountry();
        db.changes = json.optString("changes");
        db.checkInterval = json.optLong("checkInterval", DEFAULT_INTERVAL);
        // Fetch time, against which loadCached measures age.
        db.checked = System.currentTimeMillis();
        return db;
    }

    // Non-200 answers throw ProtocolException (error code 2; other I/O failures give 1).
    private static byte[] download(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        try {
            // Any status but 200 ends here, before the body is read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new ProtocolException("HTTP " + con.getResponseCode() + " " + url);
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the body in 8192-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            // The connection is released on success and on every exception.
            con.disconnect();
        }
    }

    /**
     * Deserializes the first object in an app-private file; any failure, including a missing file
     * or an unknown class, gives null so callers start empty.
     */
    private Object read(String name) {
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean isInstalled(String pack) {
        try {
            // Asks the package manager; a NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(pack, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Icons are kept in a saved map of pack to {imageModified, PNG bytes} and fetched again when the
     * entry's imageModified changes. Null when there is none.
     */
    public synchronized Bitmap getIcon(String pack) {
        // Loaded on first use; a missing or foreign file gives an empty map.
        if (icons == null) {
            Object o = read(getIconFileName());
            icons = o instanceof HashMap ? (HashMap) o : new HashMap();
        }
        // Stamp stays 0 when there is no list or the pack is not in it; with duplicates the last
        // match wins.
        long stamp = 0;
        ArrayList entries = list;
        if (entries != null) {
            for (Object e : entries) {
                if (((MAEntry) e).pack.equals(pack)) stamp = ((MAEntry) e).imageModified;
            }
        }
        Object[] icon = (Object[]) icons.get(pack);
        // Refetched when absent or when the stamp differs, e.g. a saved stamp 5 against an entry's
        // 7. The download runs on the calling thread while holding this object's monitor, so
        // concurrent calls wait.
        if (icon == null || (Long) icon[0] != stamp) {
            try {
                icon = new Object[] {stamp, download(baseUrl + "icon?pack=" + URLEncoder.encode(pack, "UTF-8") + "&dpi=" + dpi)};
                icons.put(pack, icon);
                // A copy of the map is handed over, so later puts do not change what is being
                // saved.
                new SaveMapTask(this, context, new HashMap(icons)).run();
            } catch (IOException ex) {
                // On failure a stale icon is still returned; with none saved the result is null.
                if (icon == null) return null;
            }
        }
        byte[] png = (byte[]) icon[1];
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * The saved DB; it depends on the category and the added params.
     */
    public String getFileName() {
        // Example: category 2 gives "ma2_" plus the hex hash of the params list's text, so the
        // same pairs added in another order name another file.
        return "ma" + category + "_" + Integer.toHexString(params.toString().hashCode());
    }

    String getIconFileName() {
        // Example: category 2 at dpi 240 gives ma2i240; icons are shared by every params set of
        // that category and dpi.
        return "ma" + category + "i" + dpi;
    }

    public static FileOutputStream openOutput(Context context, String name) throws IOException {
        // MODE_PRIVATE keeps the file readable only by this app and replaces any earlier content.
        return context.openFileOutput(name, Context.MODE_PRIVATE);
    }
}
