/*
 * Keeps an ArrayList on disk with Java serialization, in a file named "deadlist_" plus the name.
 * The constructor reads the file once; add and remove change the list in memory and then rewrite
 * the whole file. Each instance reads the file only when built, so two instances of one name open
 * at once each hold their own items, and the later save overwrites the earlier.
 */
package com.obrabex.libs.common.container;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that outlives its instance: the items are kept in a file named after the list, so every
 * DeadList built with the same name sees the same items. Each change is written out at once.
 * Items are stored as they were when added; later changes to the caller's object do not reach the
 * list.
 */
public class DeadList<T extends Serializable> {

    private static final String LOG_TAG = DeadList.class.getSimpleName();

    private File _file;
    private int _maxSize;
    private ArrayList<T> _list;

    /**
     * @param name    list name; instances with the same name share their items
     * @param maxSize the most items kept, the oldest dropping out first; -1 keeps all
     * @param dir     folder of the list file; null means the app's files dir
     */
    public DeadList(Context context, String name, int maxSize, File dir) {
        // e.g. name "recent" with no dir gives the file deadlist_recent in the app's files dir.
        if (null == dir) {
            dir = context.getFilesDir();
        }
        _file = new File(dir, "deadlist_" + name);
        _maxSize = maxSize;
        // A missing or unreadable file starts the list empty.
        _list = load();
    }

    public int size() {
        return _list.size();
    }

    /**
     * The live list: changes made through it are not saved until the next add or remove.
     */
    public List<T> getList() {
        return _list;
    }

    /**
     * Appends a copy of the item, so the newest item is the last one.
     */
    @SuppressWarnings("unchecked")
    public void add(T item) {
        try {
            // The serialize-and-read-back round trip makes a deep copy; an item that fails to
            // serialize is logged and not added, and nothing is saved.
            _list.add((T) fromBytes(toBytes(item)));
        } catch (Exception e) {
            SwitchLogger.e(e);
            return;
        }
        // Oldest items go first, e.g. maxSize 3 holding [a, b, c] becomes [b, c, d] after add(d);
        // any negative maxSize keeps all, and 0 empties the list on each add.
        while (_maxSize >= 0 && _list.size() > _maxSize) {
            _list.remove(0);
        }
        save();
    }

    public void remove(int index) {
        // An index out of range throws here, before the file is touched.
        _list.remove(index);
        save();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<T> load() {
        if (!_file.exists()) {
            return new ArrayList<T>();
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(_file));
            // The cast is unchecked, so items of another type in the file show up only when they
            // are read.
            return (ArrayList<T>) in.readObject();
        } catch (Exception e) {
            SwitchLogger.e(e);
            return new ArrayList<T>();
        } finally {
            close(in);
        }
    }

    private void save() {
        ObjectOutputStream out = null;
        try {
            // Opening the stream empties the old file; a failed write is only logged, and the list
            // in memory keeps the change.
            out = new ObjectOutputStream(new FileOutputStream(_file));
            out.writeObject(_list);
        } catch (IOException e) {
            SwitchLogger.e(e);
        } finally {
            close(out);
        }
    }

    private static byte[] toBytes(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    private static Object fromBytes(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static void close(java.io.Closeable c) {
        if (null == c) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            SwitchLogger.e(e);
        }
    }
}
