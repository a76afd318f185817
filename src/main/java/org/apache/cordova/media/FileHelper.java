/*
 * Provides helpers for media file paths. One helper turns a file URI into a plain filesystem path.
 * The other queries the device's external audio store on a new worker thread and reports each
 * track's path, title and duration as a JSON array through a listener. Listener callbacks run on
 * that worker thread, not the caller's. Each call starts its own thread and shares no state with
 * other calls.
 */
package org.apache.cordova.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileHelper {

    public static String stripFileProtocol(String uriString) {
        if (uriString.startsWith("file://")) {
            uriString = Uri.parse(uriString).getPath();
        }
        return uriString;
    }

    /**
     * Returns as soon as the thread starts, and the outcome reaches the listener later.
     */
    public static void getAudioFileList(Context context, OnGetAudioFileListListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                ContentResolver musicResolver = context.getContentResolver();
                Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] proj = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID,
                };

                Cursor musicCursor;
                try {
                    // With no selection, arguments or sort order, every row of the external audio
                    // table comes back in the provider's default order.
                    musicCursor = musicResolver.query(musicUri, proj, null, null, null);
                } catch (Throwable th) {
                    th.printStackTrace();
                    listener.onError(th.toString());
                    return;
                }
                // A null cursor is reported as an error rather than as an empty array.
                if(musicCursor != null) {
                    JSONArray fileJsonArray = new JSONArray();

                    try{
                        while(musicCursor.moveToNext()){
                            JSONObject fileJson = new JSONObject();

                            // 获取音乐文件路径
                            String filePath =  musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            // 获取音乐名称
                            String musicName = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            // 获取时长
                            int duration = musicCursor.getInt(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                            // Duration is the MediaStore value in milliseconds, read as an int.
                            fileJson.put("filePath", filePath);
                            fileJson.put("name", musicName);
                            fileJson.put("duration", duration);
                            fileJsonArray.put(fileJson);
                        }
                        musicCursor.close();
                        // Nulling the cursor after closing it makes the finally block skip a
                        // second close. If a row throws first, the cursor is still set and finally
                        // closes it.
                        musicCursor = null;
                        System.out.println("audio files count :" + fileJsonArray.length());
                        listener.onSuccess(fileJsonArray);
                    }catch (Throwable th){
                        th.printStackTrace();
                        listener.onError(th.toString());
                    } finally {
                        if (musicCursor != null) {
                            musicCursor.close();
                        }
                    }
                } else {
                    listener.onError("no media store");
                }
            }
        };
        thread.start();
    }

    public interface OnGetAudioFileListListener {
        void onSuccess(JSONArray fileJsonArray);
        void onError(String error);
    }
}
