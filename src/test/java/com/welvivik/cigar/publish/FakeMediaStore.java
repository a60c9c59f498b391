/*
 * Stands in for the device's media store as a content provider whose rows live in three static
 * lists that tests fill before a picker runs. install clears the lists and registers the provider
 * under the authority media, so it must run before any rows are added. addImage and addVideo put
 * each new row first, and addVideo also links a thumbnail row to the video's id. query picks a
 * list by the URI path and copies each row's projected columns into a cursor, while the write
 * methods change nothing.
 */
package com.welvivik.cigar.publish;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's media store as the pickers query it: pictures, videos and video thumbnails that a test puts there. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Shared by every instance and test; each row maps a MediaStore column name to its value.
     */
    static final List<Map<String, Object>> images = new ArrayList<>(), videos = new ArrayList<>(), thumbs = new ArrayList<>();

    /** Registers the store (authority "media") with no rows. */
    static void install() {
        images.clear();
        videos.clear();
        thumbs.clear();
        // Registers the provider so queries on the media authority reach query.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    static void addImage(File f) {
        // Ids come from the list size, so the third image added gets id 3; the clearing in install
        // restarts them at 1.
        Map<String, Object> row = row(images.size() + 1, f);
        // Inserted at index 0, so rows come back newest first whatever the sort argument says.
        images.add(0, row);
    }

    static void addVideo(File f, long durationMs, File thumb) {
        Map<String, Object> row = row(videos.size() + 1, f);
        // Only video rows have a duration.
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        videos.add(0, row);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put(MediaStore.Video.Thumbnails.DATA, thumb.getAbsolutePath());
        // Keeps the video's id so the thumbnail lookup can match it.
        t.put(MediaStore.Video.Thumbnails.VIDEO_ID, row.get(MediaStore.MediaColumns._ID));
        thumbs.add(t);
    }

    private static Map<String, Object> row(int id, File f) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(MediaStore.MediaColumns._ID, (long) id);
        row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        // DATE_ADDED rises with the id, so later rows are also newer by date.
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L + id);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        // Thumbnails is tested first because a video thumbnail path also contains video.
        List<Map<String, Object>> rows = path.contains("thumbnails") ? thumbs : path.contains("video") ? videos : images;
        // projection must not be null, since its length sizes each row.
        MatrixCursor c = new MatrixCursor(projection);
        for (Map<String, Object> r : rows) {
            // the thumbnail lookup selects "video_id=<id>"
            if (selection != null && selection.startsWith(MediaStore.Video.Thumbnails.VIDEO_ID + "=")
                    && !selection.equals(MediaStore.Video.Thumbnails.VIDEO_ID + "=" + r.get(MediaStore.Video.Thumbnails.VIDEO_ID))) {
                // Other videos' thumbnails are skipped, so video_id=2 returns only that video's
                // thumbnail row; any other selection returns all rows.
                continue;
            }
            Object[] values = new Object[projection.length];
            // A column a row lacks comes back as null.
            for (int i = 0; i < projection.length; i++) values[i] = r.get(projection[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up: the rows live in the static lists.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are ignored: insert returns null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
