/*
 * Deletes junk files and empties app cache folders, with each job wrapped in an RxJava Observable
 * created with fromCallable. The work runs only on subscription, on whatever scheduler the caller
 * picks. Each Observable emits one Boolean that is true only if every top-level delete succeeded.
 * init must run before getInstance returns an object.
 */
package com.torroren.goldt.mywifi.manager;

import android.content.Context;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * Deletes junk files and empties app cache folders.
 */
public class CleanManager {
    private static CleanManager sInstance;

    public static void init(Context context) {
        sInstance = new CleanManager();
    }

    public static CleanManager getInstance() {
        return sInstance;
    }

    /**
     * Deletes these files; emits whether all went.
     */
    public Observable<Boolean> cleanJunksUsingObservable(List<String> paths) {
        return Observable.fromCallable(() -> {
            boolean ok = true;
            for (String path : paths) {
                // Using &= keeps the loop going after a failure, so every path is tried. Any
                // single false makes the result false.
                ok &= delete(new File(path));
            }
            return ok;
        });
    }

    /**
     * Empties these cache folders, keeping the folders; emits whether all went.
     */
    public Observable<Boolean> cleanAppsCacheUsingObservable(List<String> cacheFolders) {
        return Observable.fromCallable(() -> {
            boolean ok = true;
            for (String folder : cacheFolders) {
                // A folder that is missing or unreadable gives null. It is skipped and does not
                // count as a failure.
                File[] files = new File(folder).listFiles();
                if (files != null) {
                    for (File file : files) {
                        ok &= delete(file);
                    }
                }
            }
            return ok;
        });
    }

    /**
     * Deletes a file, or a folder with everything in it. It works depth-first because a folder can
     * be removed only once it is empty.
     */
    private static boolean delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        return file.delete();
    }
}
