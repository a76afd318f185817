package org.apache.cordova.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    /** Plays Android's media store (the host's part): two audio rows. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection and sort order are ignored, so both rows come back for any query.
            // MatrixCursor.addRow throws when a row's length differs from the column count.
            // FileHelper's projection must therefore have eight columns, in the order these values
            // are written.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "/sdcard/Music/rain.mp3", "Rain", "Nature", "audio/mpeg", 1000, 61000, 7});
            cursor.addRow(new Object[]{2, "/sdcard/Music/sea.ogg", "Sea", "Nature", "audio/ogg", 2000, 125000, 7});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** A media store that the app may not read. */
    public static class DeniedMediaStoreProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Reproduces a denied read; the test expects the error text to begin with this
            // exception's class name.
            throw new SecurityException("Permission Denial: reading the media store");
        }
    }

    /** A media store that answers no cursor. */
    public static class NoCursorMediaStoreProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }
    }

    @Test
    public void theFileProtocolIsStripped() {
        assertEquals("/sdcard/Music/rain.mp3", FileHelper.stripFileProtocol("file:///sdcard/Music/rain.mp3"));
        assertEquals("/sdcard/Music/rain.mp3", FileHelper.stripFileProtocol("/sdcard/Music/rain.mp3"));
    }

    private static String audioFileList() throws InterruptedException {
        // Capacity 1: a second callback would make add throw IllegalStateException, on whichever
        // thread calls the listener.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        FileHelper.getAudioFileList(RuntimeEnvironment.getApplication(), new FileHelper.OnGetAudioFileListListener() {
            @Override
            public void onSuccess(JSONArray files) {
                result.add(files.toString());
            }

            @Override
            public void onError(String error) {
                // Errors get an "error " prefix so the tests can tell them from a JSON success
                // string.
                result.add("error " + error);
            }
        });
        // Gives null if neither callback runs within 5 s. The equality check then fails, and
        // startsWith throws NullPointerException.
        return result.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void theAudioRowsOfTheMediaStoreAreListed() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Only filePath, name and duration are expected from each row, in the provider's row
        // order.
        assertEquals("[{\"filePath\":\"\\/sdcard\\/Music\\/rain.mp3\",\"name\":\"Rain\",\"duration\":61000},"
                + "{\"filePath\":\"\\/sdcard\\/Music\\/sea.ogg\",\"name\":\"Sea\",\"duration\":125000}]", audioFileList());
    }

    @Test
    public void aMediaStoreThatRefusesOrAnswersNoCursorIsAnError() throws Exception {
        Robolectric.setupContentProvider(DeniedMediaStoreProvider.class, MediaStore.AUTHORITY);
        assertTrue(audioFileList().startsWith("error java.lang.SecurityException"));
        Robolectric.setupContentProvider(NoCursorMediaStoreProvider.class, MediaStore.AUTHORITY);
        // Only the "error " prefix is checked, because the message for a null cursor is not fixed
        // by this test.
        assertTrue(audioFileList().startsWith("error "));
    }
}
