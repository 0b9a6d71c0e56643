/*
 * Static helpers for audio files. They read a Uri's duration through MediaMetadataRetriever,
 * format seconds as minutes and seconds, build an mp3 output path under the app's music directory,
 * and test a Uri's extension. They also turn a Uri into a file-system path: the Uri's own path for
 * file or scheme-less Uris, otherwise a column from the content provider. When that column is
 * missing, handleDocumentUri maps external storage, downloads and media documents to a path,
 * querying a provider through getDataColumn where needed.
 */
package com.jaltato.hbcar.audio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.jaltato.hbcar.log.LogUtils;

import java.io.File;
import java.util.Locale;

/**
 * 音频文件辅助工具类
 * 包含构成音频的各种文件处理工具类
 */
public class AudioUtils {
    
    private static final String TAG = "AudioUtils";
    /**
     * Subdirectory created under the app-specific music directory to hold output files.
     */
    private static final String OUTPUT_DIR = "AudioEditor";
    
    /**
     * 获取音频文件的总时长（秒）
     * 
     * @param context 上下文
     * @param audioUri 音频文件URI
     * @return 音频总时长（秒）
     */
    public static float getAudioDuration(Context context, Uri audioUri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, audioUri);
            // The duration metadata is a string of milliseconds, or null when the source carries
            // none.
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            
            if (durationStr != null) {
                // 将毫秒转换为秒
                return Long.parseLong(durationStr) / 1000.0f;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取音频时长失败: " + e.getMessage());
        }
        // Zero stands for both a failed read and a missing duration.
        return 0;
    }
    
    /**
     * 格式化时间（秒转为分:秒格式）
     * 
     * @param seconds 秒数
     * @return 格式化后的时间字符串
     */
    public static String formatTime(float seconds) {
        // Minutes come from integer division and seconds from the remainder, so 125.7 gives
        // "02:05". Values of an hour or more keep counting minutes, so 3725 gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d",
                (int) (seconds / 60), // 分钟
                (int) (seconds % 60)); // 秒
    }
    
    /**
     * 生成剪切输出文件路径
     * 
     * @param context 上下文
     * @param originalFileName 原始文件名
     * @return 输出文件路径
     */
    public static String generateOutputFilePath(Context context, String originalFileName) {
        // 创建应用音乐目录
        File musicDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), OUTPUT_DIR);
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        
        // 生成输出文件名，并确保是mp3格式
        String baseName = originalFileName.substring(0, originalFileName.lastIndexOf("."));
        String outputFileName = baseName + ".mp3";
        
        // 返回完整文件路径
        return new File(musicDir, outputFileName).getAbsolutePath();
    }
    
    /**
     * 检查文件是否为音频文件
     * 
     * @param uri 文件URI
     * @return 是否为音频文件
     */
    public static boolean isAudioFile(Uri uri) {
        String path = uri.getPath();
        if (path == null) return false;
        
        // The text after the last dot is lowercased, so "MP3" matches too. With no dot,
        // lastIndexOf gives -1 and the whole lowercased path is compared.
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String[] audioExtensions = {"mp3", "wav", "m4a", "aac", "ogg", "flac"};

        for (String ext : audioExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same extension test as isAudioFile, but only "mp3" is accepted.
     */
    public static boolean isAudioFileMp3(Uri uri) {
        String path = uri.getPath();
        if (path == null) return false;

        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String[] audioExtensions = {"mp3"};
        for (String ext : audioExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The column argument names the provider column holding the path, and null selects "_data".
     * Returns null for a null Uri, for a content Uri whose query has no rows, and for schemes
     * other than file and content.
     */
    public static String getFilePathFromUri(final Context context, final Uri uri, String column) {
        if (uri == null) {
            return null;
        }
        String data = null;
        String scheme = uri.getScheme();
        String mColumn = "_data";
        if (column != null) {
            mColumn = column;
        }
        // A Uri with no scheme is treated as a plain path.
        if (null == scheme) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            final String[] projection = {mColumn};
            final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (null == cursor) {
                // A provider that returns no cursor gets a second chance through the
                // document-specific lookups.
                data = handleDocumentUri(context, uri);
            } else if (cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(mColumn);
                if (index > -1) {
                    data = cursor.getString(index);
                } else {
                    data = handleDocumentUri(context, uri);
                }
            }
            // Closes the cursor on every path through the content branch, including the two
            // fallback cases above.
            if (null != cursor) {
                cursor.close();
            }
        }
        LogUtils.i("xhd", "getFilePathFromUri uri:" + uri+",conten:"+mColumn+",data:"+data);
        return data;
    }

    /**
     * Maps document Uris from the three recognised providers to a path and returns null for any
     * other authority.
     */
    private static String handleDocumentUri(final Context context, Uri uri) {
        String data = null;
        LogUtils.i("xhd", "handleDocumentUri uri:" + uri);
        if (isExternalStorageDocument(uri)) {
            // A document id such as "primary:Music/a.mp3" splits into a volume and a relative
            // path, giving the external storage root plus "/Music/a.mp3". Ids on any other volume
            // give null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                data = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if (isDownloadsDocument(uri)) {
            final String id = DocumentsContract.getDocumentId(uri);
            uri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            data = getDataColumn(context, uri, null, null);
        } else if (isMediaDocument(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            Uri contentUri = null;
            // Only the "audio" type maps to a MediaStore uri. Other types leave contentUri null
            // and resolve to null.
            if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            final String selection = "_id=?";
            // An id such as "audio:42" yields row id 42 for the _id selection.
            final String[] selectionArgs = new String[]{split[1]};
            if (contentUri != null) {
                data = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        return data;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Queries the "_data" column and returns the value from the first row, or null when the cursor
     * is null or empty.
     */
    private static String getDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        LogUtils.i("xhd", "getDataColumn uri:" + uri+",selection:"+(selection==null?"null":selection)+",selectionArgs:"+(selectionArgs==null?"null":selectionArgs[0]));
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException, rather than returning null, when the result has
                // no "_data" column.
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            // The finally block closes the cursor on every exit, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
