/*
 * Wraps one Apache Commons Net FTPClient held in a single field; connect replaces it and every
 * other method then issues its server command through it. connect must succeed first: before it
 * the field is null, so the other calls throw NullPointerException inside their own try blocks and
 * fail like any other error. No exception leaves this class; each method catches its own and
 * returns false, or null for the listing and the working directory. Relative paths given to
 * listFiles, download, upload, deleteFile and renameFile resolve against the server's working
 * directory, which changeDirectory and goToParentDirectory move.
 */
package mobile.ftpmanager;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FtpSession {
    /**
     * Null until the first connect; after a failed connect it still holds the new, disconnected
     * client.
     */
    private FTPClient ftpClient = null;
    private String logTag = "FTP";

    // Returns the server's answer to the directory change; false when it throws.
    boolean changeDirectory(String path)
    {
        try {
            return ftpClient.changeWorkingDirectory(path);
        }catch(Exception e) {
            Log.d(logTag, "Error: could not change directory to " + path);
            e.printStackTrace();
        }

        return false;
    }

    boolean connect(Context context, String host, String username, String password, int port)
    {
        boolean connected = false;
        try {
            // Each call closes and replaces any earlier client object held by this session.
            if (ftpClient != null && ftpClient.isConnected()) ftpClient.disconnect();
            this.ftpClient = new FTPClient();
            // Throws on an unreachable host or a refused socket; the catch below then makes
            // connect return false.
            ftpClient.connect(host, port);
            // Login and the two calls after it run only when the server's greeting is positive.
            // Otherwise connect closes the connection and returns false, as after a failed login.
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                connected = ftpClient.login(username, password);
                // Binary type sends file bytes unchanged, without the line-ending translation of
                // ASCII mode.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Applies to every later data connection, such as those opened by listFiles,
                // download and upload.
                ftpClient.enterLocalPassiveMode();
            }
            if (!connected) ftpClient.disconnect();
        }catch(Exception e){
            Log.d(logTag,"Error: could not connect to host " + host );
            // The exception message is passed to FileUtils.showToast only when it is non-null.
            if(e.getMessage() != null) FileUtils.showToast(context, e.getMessage());
            e.printStackTrace();
        }
        return connected;
    }

    boolean download(String source, String target) {
        boolean rc = false;
        try {
            // Opening the stream creates or truncates the local target before the transfer, so a
            // failed retrieval can leave an empty or partial file; try-with-resources closes the
            // stream either way.
            try (FileOutputStream fout = new FileOutputStream(target)) {
                rc = ftpClient.retrieveFile(source, fout);
            }
        } catch (Exception e) {
            Log.d(logTag, "download failed");
            e.printStackTrace();
        }
        return rc;
    }

    FTPFile[] listFiles(String directory) {
        FTPFile[] files = null;
        try {
            // The result is null only when an exception is thrown, including before connect, so
            // callers must tell that apart from an empty array.
            files = ftpClient.listFiles(directory);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    String getCurrentDirectory(){
        String curDir = null;

        // Before connect there is no client, so null is returned without raising and catching an
        // exception.
        if(ftpClient == null) return curDir;
        try {
            curDir = ftpClient.printWorkingDirectory();
        }catch(Exception e){
            Log.d(logTag, "Error: could not get current working directory.");
            e.printStackTrace();
        }
        return curDir;
    }

    boolean createDirectory(String dir) {
        try {
            return ftpClient.makeDirectory(dir);
        }catch(Exception e){
            Log.d(logTag, "Error: could not create new directory named " + dir);
            e.printStackTrace();
        }
        return false;
    }

    boolean removeDirectory(String dir){
        try {
            return ftpClient.removeDirectory(dir);
        }catch(Exception e) {
            Log.d(logTag, "Error: could not remove directory named " + dir);
            e.printStackTrace();
        }
        return false;
    }

    boolean deleteFile(String filePath){
        try{
            return ftpClient.deleteFile(filePath);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    boolean renameFile(String from, String to) {
        try {
            return ftpClient.rename(from, to);
        }catch(Exception e){
            Log.d(logTag, "Could not rename file: " + from + " to: " + to );
            e.printStackTrace();
        }
        return false;
    }

    // Returns the server's answer to the directory change; false when it throws.
    boolean goToParentDirectory()  {
        try{
            return ftpClient.changeToParentDirectory();

        }catch(Exception e) {
            Log.d(logTag, "Error: could not change directory " );
        }
        return false;
    }

    boolean upload(String source, String target, String directory) {
        boolean rc = false;
        try {
            // The source is read from the local file system and stored under target on the server,
            // which resolves against its working directory unless target is absolute.
            try (FileInputStream fin = new FileInputStream(source)) {
                rc = ftpClient.storeFile(target, fin);
            }
        } catch (Exception e) {
            Log.d(logTag, "upload failed");
            e.printStackTrace();
        }
        return rc;
    }

    boolean isConnected(){
        try{
            // Reports only the local socket state, so a link the server has dropped can still read
            // as connected until a command fails.
            return ftpClient.isConnected();
        }catch(Exception e) {
            Log.d(logTag, "Error occurred while get status from ftp server.");
        }
        return false;
    }
}
