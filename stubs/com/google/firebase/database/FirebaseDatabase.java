package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Replacement for firebase-database's FirebaseDatabase (not served): an in-process realtime database,
 * one JSON tree per app process. It starts with the content in the app's asset content.json (the
 * nodes the app's administrators put on the server). Writes change the tree at once; listeners are
 * called on the main looper, never inside the call that registers them or that writes.
 */
public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        try (Reader content = new InputStreamReader(app.getApplicationContext().getAssets().open("content.json"), "UTF-8")) {
            root = Mapper.toNode(new Gson().fromJson(content, Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized void write(List<String> path, Object node, final DatabaseReference.CompletionListener done, final DatabaseReference ref) {
        Object before = root;
        root = Nodes.set(root, path, 0, node);
        for (Registration r : registrations) {
            Object viewBefore = r.query.view(before), viewAfter = r.query.view(root);
            if (viewBefore == null ? viewAfter != null : !viewBefore.equals(viewAfter)) post(r, viewBefore, viewAfter);
        }
        if (done != null) {
            main(new Runnable() {
                @Override
                public void run() {
                    done.onComplete(null, ref);
                }
            });
        }
    }

    synchronized void register(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        post(r, null, query.view(root));
    }

    synchronized void unregister(Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) it.remove();
        }
    }

    /** Calls the listener once, on the main looper, with the data as it is now. */
    synchronized void once(final Query query, final ValueEventListener listener) {
        final Object view = query.view(root);
        main(new Runnable() {
            @Override
            public void run() {
                query.deliver(listener, null, view);
            }
        });
    }

    private void post(final Registration r, final Object before, final Object after) {
        main(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(r)) return;
                }
                r.query.deliver(r.listener, before, after);
            }
        });
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A push key: 8 characters of time and 12 random ones, counted up within one millisecond, so keys sort in creation order. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (lastRandom[i] == 63) lastRandom[i--] = 0;
            lastRandom[i]++;
        }
        char[] key = new char[20];
        long time = lastPushTime;
        for (int i = 7; i >= 0; i--, time /= 64) key[i] = PUSH_CHARS.charAt((int) (time % 64));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    private static class Registration {
        final Query query;
        final Object listener;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
