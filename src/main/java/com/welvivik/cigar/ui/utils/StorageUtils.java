/*
 * Resolves the app's storage directories and finds SD card mount points. Most directory getters
 * return null unless external storage is mounted. Otherwise they create their named subfolder
 * under the app's external files directory on demand. getCacheDir instead falls back to the
 * internal cache. getStoragePaths parses the output of the mount command and always appends the
 * primary external path; getSecondaryStoragePath picks the other entry from that list.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.yzl.ciger.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理应用存储文件 内部（内部数据或外部数据）外部（小SD卡或大SD卡）
 */
public class StorageUtils {
    /**
     * Each name begins with a slash. new File(parent, child) still resolves it under the parent,
     * so new File(dir, "/image") means dir/image.
     */
    private static String imageDirName = "/image";
    private static String offlineDirName = "/offline";
    private static String videoDirName = "/video";
    private static String voiceDirName = "/voice";
    private static String fileDirName = "/file";
    private static String tempDirName = "/temp";
    private static String apkDirName = "/apk";
    private static String imagesDirName = "/images";

    /**
     * 清除缓存目录中的文件
     */
    public static void clearCache(Context context) {
        // Only the contents are removed; the cache directory itself stays. listFiles gives null
        // when the directory is missing or cannot be listed.
        File cache = getCacheDir(context);
        File[] cacheFiles = cache.listFiles(); // 得到 list 的所有文件
        if (cacheFiles == null) {
            return;
        }
        for (File f : cacheFiles) {
            deleteRecursively(f);
        }
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * delete's result is ignored, so anything that cannot be removed stays in place without an
     * error.
     */
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        f.delete();
    }

    public static File getApkDir(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File apkDir = new File(context.getExternalFilesDir(null), apkDirName);
        if (!apkDir.exists()) {
            // mkdir creates one level only and its result is ignored, so the returned File may not
            // exist.
            apkDir.mkdir();
        }
        return apkDir;
    }

    /**
     * 获得存储缓存目录路径
     */
    public static File getCacheDir(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When external storage is not mounted, the internal cache directory is used instead
            // of returning null.
            return context.getCacheDir();
        } else {
            return context.getExternalCacheDir();
        }
    }

    /**
     * 检查外部存储是否可读
     */
    public static boolean isExternalStorageReadable() {
        // A read-only mount counts as readable too.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()) ||
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 图片目录获取
     */
    public static File getImageDir(Context context) {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File imageDir = new File(context.getExternalFilesDir(null), imageDirName);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        return imageDir;
    }

    /**
     * 获取公用的文件夹,路径：SD卡/应用/images，如：SD卡/my_app/images
     * 如果不存在则创建
     */
    public static File getAppImagesDir(Context context) {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // With an app name of "X" this is root/X//images, which File normalises to root/X/images.
        File imageDir = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name)
                + "/" + imagesDirName);
        if (!imageDir.exists()) {
            // mkdirs is used here because both the app folder and images may be missing. The
            // outcome is only logged.
            boolean flag = imageDir.mkdirs();
            Log.e("mkdirs", flag + "");
        }
        return imageDir;
    }

    public static File getTempDir(Context context) {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File tempDir = new File(context.getExternalFilesDir(null), tempDirName);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return tempDir;
    }

    public static File getVideoDir(Context context) {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File videoDir = new File(context.getExternalFilesDir(null), videoDirName);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        return videoDir;
    }

    public static File getVoiceDir(Context context) {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File voiceDir = new File(context.getExternalFilesDir(null), voiceDirName);
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }
        return voiceDir;
    }

    /**
     * 获取已挂载的SD卡路径列表（由 mount 输出解析，并加上外部存储目录）
     */
    public static List<String> getStoragePaths() {
        List<String> list = new ArrayList<String>();
        String extraPath = getExternalStoragePath();
        // These are declared outside the try so the finally block can close the reader and destroy
        // the process even after an exception.
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Each skip test is a plain substring match on the whole line, including device
                // and options. For example, a line with "data" anywhere is dropped, even if its
                // mount point is an SD card.
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("media"))
                    continue;
                if (line.contains("system"))
                    continue;
                if (line.contains("cache"))
                    continue;
                if (line.contains("sys"))
                    continue;
                if (line.contains("data"))
                    continue;
                if (line.contains("tmpfs"))
                    continue;
                if (line.contains("shell"))
                    continue;
                if (line.contains("root"))
                    continue;
                if (line.contains("acct"))
                    continue;
                if (line.contains("proc"))
                    continue;
                if (line.contains("misc"))
                    continue;
                if (line.contains("obb"))
                    continue;

                // File system types are also matched as substrings, so "vfat" passes through
                // "fat". The second space-separated field is taken as the mount path, and it is
                // kept only if it contains "sd" and is not already listed.
                if (line.contains("fat") || line.contains("fuse")
                        || line.contains("ntfs")) {
                    String[] fields = line.split(" ");
                    if (fields != null && (fields.length > 1)) {
                        String thisPath = fields[1];
                        if (thisPath != null && !list.contains(thisPath)
                                && thisPath.contains("sd"))
                            list.add(fields[1]);
                    }

                }
            }
        } catch (Exception e) {
            // Errors are only printed. The list may then be partial or empty, but the primary path
            // is still appended below.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // extraPath is null when storage is not mounted, so the list can hold a null entry, which
        // getSecondaryStoragePath skips.
        if (!list.contains(extraPath))
            list.add(extraPath);
        return list;
    }

    /**
     * 获取扩展SD卡存储目录
     */
    public static String getSecondaryStoragePath() {
        List<String> list = getStoragePaths();
        // A result is given only when exactly two paths are found. For example, with
        // [/storage/sdcard1, /mnt/sdcard] and primary /mnt/sdcard it returns /storage/sdcard1. One
        // path or three paths give null.
        if (list.size() == 2) {
            for (String path : list) {
                if (path == null)
                    continue;
                if (!path.equals(getExternalStoragePath()))
                    return path;
            }
        }
        return null;
    }

    /**
     * 获取外部SD卡存储目录
     */
    public static String getExternalStoragePath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Returns the root path when storage is mounted read-write, and null otherwise, including
        // for a read-only mount.
        if (sdCardExist)
            return Environment.getExternalStorageDirectory().getPath();
        return null;
    }

    /**
     * 文件存储目录
     */
    public static File getFileDir(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File fileDir = new File(context.getExternalFilesDir(null), fileDirName);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        return fileDir;
    }

    /**
     * 获取一个文件夹的大小（MB）
     */
    public static float getDirSize(File f) throws Exception {
        // f must be a directory that can be listed. For anything else, listFiles gives null and
        // the loop throws to the caller.
        File flist[] = f.listFiles();
        float size = 0;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // 子目录大小以MB返回，换算回字节再累加
                size = size + getDirSize(flist[i]) * (1024 * 1024);
            } else {
                size = size + flist[i].length();
            }
        }
        // Bytes are converted to MB at each level: three files of 1048576 bytes give 3145728 /
        // 1048576 = 3.0. A float holds byte totals exactly only up to 2^24, and larger sums are
        // rounded.
        return size / (1024 * 1024);
    }
}
