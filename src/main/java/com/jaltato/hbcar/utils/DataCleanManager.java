/*
 * Measures and clears the app's own storage: the internal cache and files directories plus, when
 * external storage is mounted, the app's external package directory (the parent of its external
 * cache dir). getFolderSize walks a tree recursively and sums file lengths. getTotalCacheSize
 * turns that total into a unit string through getFormatSize, and getAllSizeMB turns it into whole
 * megabytes. clearAllCache removes the same three areas through the recursive deleteDir, which
 * keeps directories named like the FTP logo or tone folders.
 */
package com.jaltato.hbcar.utils;

import android.content.Context;
import android.os.Environment;

import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.log.LogUtils;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {
	
	private static final String TAG = "DataCleanManager";
	
	/** 
     * @param context
     * 
     * @获取 应用程序 本身占用的 资源
     * 
     * @路径 data/data/packagename/cache
     * @路径 data/data/packagename/files
     * @路径 /mnt/sdcard/android/data/packagename
     * */  
   
    public static String getTotalCacheSize(Context context) throws Exception {
    	//内部存储
    	long cacheSize = getFolderSize(context.getCacheDir());
    	long fileSize = getFolderSize(context.getFilesDir());
    	
    	
    	cacheSize=cacheSize+fileSize;
    	LogUtils.i(TAG, "cacheSize=="+cacheSize);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
        		//外部存储
        		long external_cacheSize = getFolderSize(context.getExternalCacheDir().getParentFile());
        		cacheSize+=external_cacheSize;
        		// Walks the external tree a second time just for this log line.
        		LogUtils.i(TAG, "ExternalStorage cacheSize=="+getFolderSize(context.getExternalCacheDir().getParentFile()));
        }
        return getFormatSize(cacheSize);
    }
    
    /**
     * 清除所有缓存
     */
    public static boolean clearAllCache(Context context) {
       deleteDir(context.getCacheDir());
    
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
        	deleteDir(context.getExternalCacheDir().getParentFile());
        }
        deleteDir(context.getFilesDir());
        // Reports true whatever deleteDir returned for each area.
        return true;
    }

    /**
     * Deletes depth first, children before their directory. It returns true for a null or missing
     * path, false when a protected folder is met, and otherwise the result of File.delete.
     */
    private static boolean deleteDir(File dir) {
    	boolean isDelete =true;
    	if(dir!=null&&dir.exists()){
    		LogUtils.i("file", "--deleteDir---"+dir.getAbsolutePath());
    		if (dir != null && dir.isDirectory()) {
    			// Directories whose name matches FTPContants.Logo_dir or Tone_dir, ignoring case,
    			// are kept with their contents. The false result also stops the enclosing
    			// directory from being deleted when this was its last child visited.
    			if(dir.getName().equalsIgnoreCase(FTPContants.Logo_dir) ||dir.getName().equalsIgnoreCase(FTPContants.Tone_dir)  ){
    				return false;
    			}
    			String[] children = dir.list();
    			for (int i = 0; i < children.length; i++) {
    				LogUtils.i("file", "--children_name---"+children[i]+",length:"+children.length);
    				isDelete = deleteDir(new File(dir, children[i]));
    			}
    		}
    		// 目录此时为空，可以删除
    		if (isDelete) {
    			return dir.delete();
    		}
    		return false;
    	}else {
			return true;
		}
    }
    
    // 获取文件
    // Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/目录，一般放一些长时间保存的数据
    // Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录，一般存放临时缓存数据
    public static long getFolderSize(File file) throws Exception {
        // A path that is not a directory makes listFiles return null; the resulting exception is
        // caught and printed, so that call contributes 0 and the method returns what was summed so
        // far.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    
    /**
     * Sums the same three areas as getTotalCacheSize, then divides by 1024 twice in integer
     * arithmetic. For example, 3,500,000 bytes gives 3417 and then 3. Any exception yields 0.
     */
    public static long getAllSizeMB(Context context){
    	long size = 0;
    	try {
    		//内部存储
        	long cacheSize = getFolderSize(context.getCacheDir());
        	long fileSize = getFolderSize(context.getFilesDir());
        	cacheSize=cacheSize+fileSize;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
            		//外部存储
            		long external_cacheSize = getFolderSize(context.getExternalCacheDir().getParentFile());
            		cacheSize+=external_cacheSize;
            }
            
            LogUtils.i(TAG, "getAllSize=="+(long)(cacheSize/1024/1024));
            
            size = cacheSize/1024/1024;
            return size;
		} catch (Exception e) {
			return size;
		}
    	
    }
    
    // 格式化单位
    public static String getFormatSize(long size) {
    	
    	// Chooses the unit from the truncated kilobyte count. 500 bytes gives "0kB", 2048 gives
    	// "2.0KB", and 5,000,000 gives 4882 KB, then 4.767 MB, then "4.8MB".
    	LogUtils.i(TAG, "FormatSize=="+size);
    	
        long kiloByte = size / 1024;
        if (kiloByte < 1) {
            return kiloByte + "kB";
        }

        double megaByte = kiloByte / 1024.0;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024.0;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024.0;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            // Gigabytes keep two decimals, so 3 GB formats as "3.00GB".
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The terabyte branch builds the BigDecimal directly from the double instead of from its
        // string form, then rounds to two decimals.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

  
}
