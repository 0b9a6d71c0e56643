/*
 * File helpers for decoding a cached image with optional downscaling, listing a directory,
 * resolving a content or file Uri to a path, and copying files. For a content Uri, the DATA and
 * DISPLAY_NAME columns are queried. When only a name is available and copying is requested,
 * getPathFromInputStreamUri and createTemporalFileFrom copy the stream into an otaupdate folder
 * beside the external cache dir and return that copy's path. copyFile reports its progress to a
 * listener through integer states.
 */
package com.jaltato.hbcar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaltato.hbcar.interfaces.HBCustomListenner;
import com.jaltato.hbcar.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "file";
    /**
     * File names of cached images, shared as mutable public statics.
     */
    public static String bind_bg_name = "bind_bg.png";
    public static String welcome_bg_name = "welcome_bg.png";
    public static String car_icon_name = "ic_car.png";
    public static String logo_icon_name = "ic_logo.png";

    /*
     * 获取本地缓存资源
     * */
    public static Bitmap getFileBitMap(String local_fileName, Context context) {
        // Returns null for a missing path, a directory, or a file under 10 bytes; otherwise it
        // returns the decoded bitmap, which is itself null if decoding fails.
        File file = new File(local_fileName);
        if (file.exists() && !file.isDirectory() && file.length() >= 10) {
            Bitmap mBitmap = BitmapFactory.decodeFile(file.getPath());
            float density = SizeUtils.getScreenDensity(context);//获取当前dpi
            // When the density from SizeUtils is below 480, the bitmap is scaled to 70% with
            // filtering, so 1000x800 becomes 700x560; otherwise it is returned at its decoded
            // size.
            if (density < 480 && mBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(0.7f,0.7f);
                //按照配置缩放
                mBitmap = Bitmap.createBitmap(mBitmap,0,0,mBitmap.getWidth(),mBitmap.getHeight(),matrix,true);
                return mBitmap;

            } else {
                return mBitmap;
            }
        } else {
            return null;
        }
    }

    /*
    * 获取文件列表
    * */
    public static String[] getDirFilePath(File dirPath) {
        // Returns bare entry names, not full paths, or null when the path is null, missing or not
        // a directory; an empty directory gives an empty array.
        if (dirPath != null && dirPath.exists()) {
            if (dirPath != null && dirPath.isDirectory()) {
                String[] filePath = dirPath.list();
                for (int i = 0; i < filePath.length; i++) {
                    LogUtils.i(TAG, "===getDirFilePath==" + filePath[i]);
                }
                return filePath;
            }
        }
        return null;
    }


    /**
     * copyFile is only used for content Uris, where a nonzero value asks for a local copy when no
     * DATA path is exposed. Any other scheme is handled like file and resolved from the Uri's
     * path.
     */
    public static String getFileFromUri(Context context, Uri uri, int copyFile) {
        if (uri == null) {
            return null;
        }

        switch (uri.getScheme()) {
            case ContentResolver.SCHEME_CONTENT:
                return getFilePathFromContentUri(context, uri, copyFile);
            case ContentResolver.SCHEME_FILE:
            default:
                return new File(uri.getPath()).getAbsolutePath();
        }
    }

    private static String getFilePathFromContentUri(Context context, Uri uri, int copyFile) {
        if (uri == null) {
            return null;
        }

        // DATA holds a filesystem path when the provider exposes one; DISPLAY_NAME is the
        // fallback.
        final String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        String filePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int filePathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (filePathColumn > -1) {
                    filePath = cursor.getString(filePathColumn);
                } else {
                    final int displayNameColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    filePath = cursor.getString(displayNameColumnIndex);
                    // Without copying, the result is just the display name, not a usable path.
                    // With copying, it is the local copy's path, or null if the copy fails.
                    if (copyFile != 0) filePath = getPathFromInputStreamUri(context, uri, filePath);
                }
            }

            cursor.close();
        }

        return filePath;
    }

    /**
     * The Uri's content is copied only when the Uri has an authority; every exception is
     * swallowed, leaving the result null.
     */
    private static String getPathFromInputStreamUri(Context context, Uri uri, String filePath) {
        InputStream inputStream = null;
        String tempPath = null;
        String uriAuthority = uri.getAuthority();
        if (uriAuthority != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);

                File file = createTemporalFileFrom(context, inputStream, filePath);
                tempPath = file.getPath();

            } catch (Exception e) {

            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                }
            }
        }

        return tempPath;
    }

    /**
     * Returns null for a null stream. The target keeps only the last path segment of
     * targetFileName and replaces any existing file of that name.
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, String targetFileName) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];
            // The folder sits in the app's external package directory, the parent of its external
            // cache dir.
            String path_dir = context.getExternalCacheDir().getParent() + "/otaupdate/";
            LogUtils.i(TAG, "createTemporalFileFrom---path_dir = " + path_dir);
            File temp_dir = new File(path_dir);
            if (!temp_dir.exists()) {
                temp_dir.mkdirs();
            }

            targetFile = new File(path_dir, new File(targetFileName).getName());

            if (targetFile.exists()) {
                targetFile.delete();
            }

            OutputStream outputStream = new FileOutputStream(targetFile);

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();

            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetFile;

    }

    /**
     * 复制文件到指定目录
     *
     * @param filePath 源文件路径
     * @param path 文件保存路径
     * @param targetFileName 文件名称
     * @param listenner 复制状态回调
     */
    public static void copyFile(String filePath, String path, String targetFileName, HBCustomListenner.FeilCustomListenner listenner) {
        // Listener states are 1 before copying with null data, 2 after copying with the target
        // name, and -1 on any exception with its message; the second argument is always 0. The
        // source is opened before the target folder is made, so a missing source fails without
        // creating anything.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(filePath);
            File temp_dir = new File(path);
            if (!temp_dir.exists()) {
                temp_dir.mkdirs();
            }

            File targetFile = new File(path, targetFileName);
            // An existing target is deleted first so that the copy replaces it.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            fos = new FileOutputStream(targetFile);

            byte[] bt = new byte[8192];
            int c;
            if (listenner != null) {
                listenner.FileUpState(1, 0, null);
            }
            while ((c = fis.read(bt)) > 0) {
                fos.write(bt, 0, c);
            }

            if (listenner != null) {
                listenner.FileUpState(2, 0, targetFileName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (listenner != null) {
                listenner.FileUpState(-1, 0, e.getMessage());
            }
        } finally {
            // Both streams are closed on success and on failure alike; a close error is only
            // printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
