/*
 * Builds folder paths from a root stored by init and makes each folder on demand: every getter
 * passes its path through dir, which creates missing folders before returning. init must run
 * first; before it the root is null, and the paths start with "null".
 */
package com.pelrelio.myutil.storage;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, all under its files folder: log, picture (alarm pictures) and thumbnail
 * (one folder per user for video thumbnails).
 */
public class PathUtil {
    private static String rootDir;

    public static void init(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath();
    }

    public static String getLogDir() {
        return dir(rootDir + "/log");
    }

    public static String getPicDir() {
        return dir(rootDir + "/picture");
    }

    public static String getUserThumbnailDir(int userId) {
        return dir(rootDir + "/thumbnail/" + userId);
    }

    /**
     * Unlike the other getters, this one takes the root from the caller, so the folder may lie
     * outside the files folder.
     */
    public static String getCameraThumbnailDir(String root, int cameraId) {
        return dir(root + "/" + cameraId);
    }

    /**
     * The thumbnail saved for a video is named after the video up to its first dot, with ".jpg":
     * "clip.mp4" has "clip.jpg". Returns its path, or "" when there is none yet.
     */
    public static String findVideoThumbnail(String fileName, int userId) {
        // Splitting on dots keeps only what comes before the first one, so "a.b.mp4" looks for
        // "a.jpg". A name starting with a dot gives an empty first part and so ".jpg".
        File file = new File(getUserThumbnailDir(userId), fileName.split("\\.")[0] + ".jpg");
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * The result of mkdirs is ignored, so the path comes back even when the folder could not be
     * made.
     */
    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}
