/*
 * Wraps one Apache Commons Net FTPClient to upload local files, list .apk names, read a JSON
 * update file, download with resume and progress, and delete files on a server. Each transfer
 * operation opens its own session through openConnect and, on its main path, ends it with
 * closeConnect. closeConnect logs out and sets ftpClient to null, so openConnect builds a new
 * client for the next call. Results go back through the nested listener interfaces using the codes
 * and messages in FTPContants, and connection errors are mostly printed rather than thrown. Host,
 * user and password are plain fields read at connect time, and the hbcar.ftp system property can
 * override host and port.
 */
package com.jaltato.hbcar.ftp;

import android.content.Context;

import com.jaltato.hbcar.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

public class FTP {
    private static final String TAG = "FTP";
    /**
     * Filled by readDirectory with the plain files found under a directory tree.
     */
    private LinkedList<File> fileList = new LinkedList<>();
    private FTPClient ftpClient;
    /**
     * Set to the number of entries the server lists for the download directory, directories
     * included, and reset to 0 at the start of each downloadFile.
     */
    private int downNumber = 0;

    private String hostName = "203.0.113.10";
    private int serverPort = 21;
    private String userName = "";
    private String password = "";

    /**
     * 构造ftp对象
     * ip  服务器地址
     * username  用户名
     * password  密码
     */
    public FTP(String ip,
               String username, String password) {
        // The port is always 21 here; only the hbcar.ftp system property read in openConnect can
        // change it.
        hostName = ip;
        serverPort = 21;
        userName = username;
        this.password = password;
        ftpClient = new FTPClient();
    }
    /**
     * Fills host, user and password with fixed defaults and port 21; the client is created now but
     * not connected.
     */
    public FTP() {
        hostName = "203.0.113.10";
        serverPort = 21;
        userName = "guest";
        this.password = "YOUR_FTP_PASSWORD";
        ftpClient = new FTPClient();
    }

    public void setHost(String ip,String username, String password) {
        // Changes only the target fields and leaves the existing client alone, so the new host
        // applies at the next openConnect; the port goes back to 21.
        hostName = ip;
        serverPort = 21;
        userName = username;
        this.password = password;
    }

    /**
     * 上传单个文件到服务器指定路径
     * @param file
     *            要上传的本地文件
     * @param path
     *            服务器上的目标路径
     * @throws IOException
     */
    public void uploadSingleFile(File file, String path,
                                 UploadProgressListener listener) throws IOException {
        // Opens the session, enters and creates path, then stores the file there. The listener
        // must not be null because both outcomes are reported to it, always with size 0, before
        // the connection is closed.
        uploadBeforeOperate(path);

        boolean flag;
        flag = uploadingSingle(file, path);
        if (flag) {
            listener.onUploadProgress(FTPContants.FTP_UPLOAD_SUCCESS, 0, file);
        } else {
            listener.onUploadProgress(FTPContants.FTP_UPLOAD_FAIL, 0, file);
        }
        uploadAfterOperate();
    }

    /**
     * 递归获取目录下的所有文件
     */

    private void readDirectory(File[] file) {
        fileList.clear();
        // Directories are walked recursively and only plain files are added.
        for (File f : file) {
            if (f.isDirectory()) {
                readDirectory(f.listFiles());
            } else {
                fileList.add(f);
            }
        }
    }

    /**
     * 上传目录下的所有文件，子目录递归上传
     */

    public void uploadMultiFile(File file, String path) throws IOException {
        // A missing local directory ends the call before any connection is made.
        if (!file.exists()) {
            return;
        }

        uploadBeforeOperate(path);

        ftpClient.enterLocalPassiveMode();
        // File.listFiles returns null for a File that is not a directory, so file must be a
        // directory here.
        for (File files : file.listFiles()) {
            if (files.isDirectory()) {
                // closeConnect sets ftpClient to null, so this session ends before the recursive
                // call opens its own for the subdirectory. A fresh session is opened for path
                // afterwards so the remaining files at this level still have a connection. For
                // example, path /up with child directory img uploads img's files into /up/img.
                uploadAfterOperate();
                uploadMultiFile(files, path + "/" + files.getName());
                uploadBeforeOperate(path);
            } else {
                // The return value is ignored, so a failed store does not stop the loop.
                uploadingSingle(files,path);
            }
        }

        uploadAfterOperate();
    }

    /**
     * 上传单个文件
     */
    private boolean uploadingSingle(File originfile, String path) throws IOException {
        // Needs a session opened by openConnect, since closeConnect leaves ftpClient null; the
        // local stream is closed only after storeFile returns.
        ftpClient.changeWorkingDirectory(path);
        InputStream input = new FileInputStream(originfile);
        // 使用被动模式传输
        ftpClient.enterLocalPassiveMode();
        boolean flag = ftpClient.storeFile(originfile.getName(), input);
        input.close();
        return flag;
    }

    /**
     * 上传前的准备：连接、切换目录、创建目录
     */

    private void uploadBeforeOperate(String path) {
        // IOExceptions are caught and printed here, so callers get no error from this step;
        // makeDirectory creates path when it is missing.
        try {
            openConnect();
            ftpClient.changeWorkingDirectory(path);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.makeDirectory(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void uploadAfterOperate() throws IOException {
        closeConnect();
    }

    /**
     * 获取服务器目录下的apk文件名
     */
    public ArrayList<String> getFPTFileApk(String ftpfile) {
        // Returns null when the connection fails or the directory lists no entries. Otherwise it
        // returns a list, possibly empty, of names ending in lower-case .apk, in listing order.
        FTPFile[] files = null;
        ArrayList<String> fpLists = null;
        try {
            openConnect();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Exceptions from listing or closing are printed, and whatever list was built so far is
        // returned.
        try {
            ftpClient.changeWorkingDirectory(ftpfile);
            files = ftpClient.listFiles(ftpfile);
            if (files.length <= 0) {
                return null;
            }
            fpLists = new ArrayList<String>();

            for (FTPFile ftpfiles : files) {
                boolean apkname = ftpfiles.getName().endsWith(".apk");
                if (apkname) {
                    String apkName = ftpfiles.getName();
                    fpLists.add(apkName);
                }
            }
            closeConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fpLists;
    }

/**
 * 读取服务器目录下的更新json
 *
 * @param ftpfile
 *      服务器目录路径
 * @param context
 * @return 解析后的json，失败时为null
 *
 */
public JSONObject updatechek(String ftpfile, Context context) {
        String pathString = null;
        JSONObject jsonObject =null;
        try {
            openConnect();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "---updatechek---"+e.getMessage());
            return null;
        }
        try {
            ftpClient.changeWorkingDirectory(ftpfile);
        // Joined by plain concatenation, so ftpfile must end with a slash: /home/ftp/app_update/
        // plus update.json gives /home/ftp/app_update/update.json.
        pathString = ftpfile+FTPContants.file_Json;
        InputStream inStream = ftpClient.retrieveFileStream(pathString);
        LogUtils.i(TAG, "---updatechek--pathString-"+pathString+",ftpClient.getReplyCode() = "+ftpClient.getReplyCode());
        // A null stream or reply 550, the FTP code for an unavailable file, means there is no
        // update file; the finally block still closes the session.
        if(inStream ==null||ftpClient.getReplyCode()==550){
            return null;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder Builder = new StringBuilder();
        String line;
            // Lines are joined without separators, which JSON parsing accepts because line breaks
            // are only whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                Builder.append(line);
            }
        inStream.close();
        inputStreamReader.close();
        reader.close();
        // retrieveFileStream leaves the transfer open, and completePendingCommand reads the
        // server's final reply so the control connection can be used or closed cleanly.
        ftpClient.completePendingCommand();
            try {
                // Malformed text yields null and is logged together with the raw content.
                jsonObject = new JSONObject(Builder.toString());
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
                LogUtils.e(TAG, "---updatechek--JSONException-" + e.getMessage()+"******"+Builder);
                }
        } catch (Exception e) {
            e.printStackTrace();
        LogUtils.e(TAG, "---updatechek---" + e.getMessage());
        return null;
    } finally {
            try {
                closeConnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 从服务器下载文件
     *
     * @serverPath 服务器上的目录
     * @ftpfile 要下载的文件名，为null时下载目录下所有文件
     * @localPath 本地保存目录
     * @localFileName 本地保存文件名，为null时使用服务器上的文件名
     * @listener 下载进度监听
     */
    public void downloadFile(String serverPath, String ftpfile, String localPath, String localFileName, DownLoadProgressListener listener) throws Exception {
        LogUtils.i(TAG, "--downloadFile--serverPath = "+serverPath+",ftpfile = "+ftpfile+",localPath = "+localPath);
        downNumber = 0;
        // A connection failure is reported with Code_CONNECT_FAIL and the method returns; errors
        // after this point propagate to the caller.
        try {
            openConnect();
            listener.onDownLoadProgress(FTPContants.Code_CONNECT_SUCCESSS, FTPContants.FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDownLoadProgress(FTPContants.Code_CONNECT_FAIL, FTPContants.FTP_CONNECT_FAIL, 0, null);
            return;
        }

        ftpClient.changeWorkingDirectory(serverPath);
        // Directory entries count as well, so a listing holding only subdirectories passes this
        // check but downloads nothing.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        downNumber = files.length;
        if (files.length==0) {
            listener.onDownLoadProgress(FTPContants.Code_FILE_NOTEXISTS, FTPContants.FTP_FILE_NOTEXISTS, 0, null);
            return;
        }

        // mkdirs creates any missing parents, and its result is not checked.
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdirs();
            LogUtils.i(TAG, "mkFile ---->"+file.getAbsolutePath());
        }
        for (FTPFile file1 : files) {
            if (!file1.isDirectory()) {
                // With localFileName set, every fetched file is written to that one name. With it
                // null, the server's name is used and must resolve inside localPath.
                String copyPath = localPath+"/"+localFileName;
                if(localFileName ==null){
                    copyPath = localPath+"/"+file1.getName();
                    // Canonical paths reject names that climb out of localPath, such as ../x, and
                    // those entries are skipped.
                    if (!isInsideDirectory(localPath, copyPath)) {
                        LogUtils.e(TAG, "--downloadFile--skip file name = "+file1.getName());
                        continue;
                    }
                }
                // serverPath must end with a slash for this join; for example, /dir/ plus a.apk
                // gives /dir/a.apk.
                String filePath = serverPath+file1.getName();
                // With ftpfile given, only the entry with exactly that name is fetched and the
                // loop stops after it; otherwise every plain file is fetched.
                if(ftpfile!=null){
                    String name = file1.getName();
                    if (name.equals(ftpfile)){
                        downloadSingleFile(filePath,file1, copyPath, listener);
                        break;
                    }

                }else {
                    downloadSingleFile(filePath,file1, copyPath, listener);
                }
            }
        }
        // Disconnect is announced only after all files have finished; an exception during a
        // transfer skips it.
        closeConnect();
        listener.onDownLoadProgress(FTPContants.Code_DISCONNECT_SUCCESS, FTPContants.FTP_DISCONNECT_SUCCESS, 0, null);

    }

    private static boolean isInsideDirectory(String dirPath, String filePath) throws IOException {
        // The trailing separator keeps a sibling such as /data/dl2 from passing as inside
        // /data/dl, and getCanonicalPath resolves .. segments and symbolic links.
        String base = new File(dirPath + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base);
    }

    private void downloadSingleFile(String serverPath,FTPFile ftpfile, String localPath, DownLoadProgressListener listener) throws Exception {
        LogUtils.i(TAG, "---downloadSingleFile---serverPath = "+serverPath+",ftpfile = "+ftpfile.getName()+",localPath = "+localPath);
        // The size comes from the listing and is used only for the percentage.
        long serversize = ftpfile.getSize(); // 服务器文件大小
        File outfile = new File(localPath);
        long localSize = 0;
        // An existing local file is resumed: its length becomes the restart offset and new bytes
        // are appended.
        if (outfile.exists()) {
            localSize = outfile.length(); // 已下载部分的大小，用于断点续传
        } else {
            localSize = 0;
            outfile.createNewFile();
        }
        OutputStream output = new FileOutputStream(outfile, true); // 以追加方式写入本地文件
        ftpClient.setRestartOffset(localSize); // 从已下载的位置继续读取

        InputStream input = ftpClient.retrieveFileStream(serverPath);
        // For example, 250000 bytes gives onePercent 2500, so after 5000 bytes the listener gets
        // 2. Files under 100 bytes give 0 and send no progress events.
        long onePercent = serversize / 100;
        byte[] b = new byte[1024 * 4];
        // Counts only the bytes read in this call, so on a resumed download the percentage starts
        // from 0 rather than from the offset.
        long sturasfile = 0; // 本次已读取的字节数
        int readnum = 0;
        int oldpro = -1;
        int propress;
        while ((readnum = input.read(b)) != -1) {
            output.write(b, 0, readnum);
            sturasfile += readnum;
            if (onePercent > 0) {
                propress = (int) (sturasfile / onePercent);
                // Fires only when the whole percent changes, not for every buffer.
                if (oldpro != propress) {
                    listener.onDownLoadProgress(FTPContants.Code_DOWN_LOADING, FTPContants.FTP_DOWN_LOADING, propress, outfile);
                    oldpro = propress;

                }

            }

        }

        output.flush();
        output.close();
        input.close();

        // Must follow closing the stream. Its result chooses between success, which passes the
        // local file, and failure, which passes null.
        if (ftpClient.completePendingCommand()) {
            listener.onDownLoadProgress(FTPContants.Code_DOWN_SUCCESS, FTPContants.FTP_DOWN_SUCCESS, 0, new File(localPath));
        } else {
            listener.onDownLoadProgress(FTPContants.Code_DOWN_FAIL, FTPContants.FTP_DOWN_FAIL, 0, null);
        }
    }

    /**
     * 删除文件
     *
     * @param ftpfile
     *            服务器上要删除的文件
     */

    public void deleteSingleFile(String ftpfile, DeleteFileProgressListener listener) throws Exception {
        // A connection failure is reported and ends the call before any listing.
        try {
            openConnect();
            listener.onDeleteProgress(FTPContants.FTP_CONNECT_SUCCESSS);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDeleteProgress(FTPContants.FTP_CONNECT_FAIL);
            return;
        }
        // An empty listing is taken to mean the file does not exist.
        FTPFile[] listFiles = ftpClient.listFiles(ftpfile);
        if (listFiles.length == 0) {
            listener.onDeleteProgress(FTPContants.FTP_FILE_NOTEXISTS);
            return;
        }

        boolean deleteFile = ftpClient.deleteFile(ftpfile);
        if (deleteFile) {
            listener.onDeleteProgress(FTPContants.FTP_DELETEFILE_SUCCESS);
        } else {
            listener.onDeleteProgress(FTPContants.FTP_DELETEFILE_FAIL);
        }
        closeConnect();
        listener.onDeleteProgress(FTPContants.FTP_DISCONNECT_SUCCESS);


    }

    /**
     * 上传进度回调接口
     */
    public interface UploadProgressListener {
        /**
         * Receives one of the FTP_UPLOAD messages, a size and the file concerned.
         */
        public void onUploadProgress(String currentStep,
                                     long uploadSize, File file);
    }

    /**
     * 下载进度回调接口
     */
    public interface DownLoadProgressListener {
        /**
         * currentStep carries a Code_ value and message carries the matching FTP_ text.
         * downProcess is a whole percent while downloading and 0 otherwise.
         */
        public void onDownLoadProgress(int currentStep, String message, long downProcess,
                                       File file);

    }

    public interface DeleteFileProgressListener {
        /**
         * Receives only the FTP_ message strings, with no numeric code.
         */
        public void onDeleteProgress(String message);
    }

    public void openConnect() throws IOException {
        // Recreates the client when a previous closeConnect left it null.
        if (ftpClient == null) {
            ftpClient = new FTPClient();
        }
        // 中文编码
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setDefaultTimeout(180000);
        ftpClient.setConnectTimeout(180000);
        // The value is split at its last colon, so host:2121 gives hostName host and port 2121,
        // and the override stays in the fields. A value with no colon or a non-numeric port throws
        // at runtime.
        String hbFtp = System.getProperty("hbcar.ftp"); // host:port 设置时替换服务器地址
        if (hbFtp != null) {
            hostName = hbFtp.substring(0, hbFtp.lastIndexOf(':'));
            serverPort = Integer.parseInt(hbFtp.substring(hbFtp.lastIndexOf(':') + 1));
        }
        ftpClient.connect(hostName, serverPort); // 连接FTP服务器
        // 是否成功连接
        int replyCode = ftpClient.getReplyCode();
        // The reply to connect must be 2xx; otherwise the socket is closed and an IOException
        // carries the code.
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + replyCode);
        }
        // The boolean from login is ignored, and the reply-code check below decides success.
        ftpClient.login(userName, password); // 登录服务器
        // 是否成功登录
        int replyCode2 = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode2)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + replyCode2);
        }
        // The parser config is picked from the first word of the SYST reply; for example, UNIX
        // Type: L8 gives UNIX.
        FTPClientConfig conf = new FTPClientConfig(
                ftpClient.getSystemType().split(" ")[0]);
        conf.setServerLanguageCode("zh");
        ftpClient.configure(conf);
        // 设置被动模式
        ftpClient.enterLocalPassiveMode();

        // Sets 30 seconds per socket read once connected, against the 180-second timeouts set
        // above.
        ftpClient.setSoTimeout(30000);
        // 文件类型为二进制
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    /**
     * 断开连接
     *
     * @throws IOException
     */

    public void closeConnect() throws IOException {
        // A second call does nothing because ftpClient is already null.
        if (ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
            ftpClient = null;
        }
    }


}
