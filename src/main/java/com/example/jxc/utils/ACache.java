package com.example.jxc.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载暂存缓存：每个键一个文件，放在应用缓存目录的 ACache 子目录下。
 * The import screens put each downloaded record here from the main thread and their ToDBThread
 * reads and removes it after the insert, so a record stays on disk until it has been written.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * One cache per directory, shared by every caller of the app.
     */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), DIR_NAME);
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                dir.mkdirs();
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Writes the value to a temporary file and renames it, so a reader on another thread sees
     * either the old entry or the whole new one.
     */
    public void put(String key, Serializable value) {
        File file = newFile(key);
        File tmp = new File(cacheDir, key + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(value);
            out.close();
            out = null;
            tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored value, or null when the key has no entry (never put, or removed).
     */
    public Object getAsObject(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void remove(String key) {
        newFile(key).delete();
    }

    private File newFile(String key) {
        return new File(cacheDir, key);
    }
}
