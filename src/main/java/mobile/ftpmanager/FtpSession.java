package mobile.ftpmanager;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FtpSession {
    /**
     * Stays null until connect runs. Most methods then fail inside their try and return false or
     * null.
     */
    private c.a.a.a.f.c_2 ftpClient = null;
    private String logTag = "FTP";

    // The result of the directory change is not reported; always returns false.
    boolean changeDirectory(String path)
    {
        try {
            ftpClient.l0(path);
        }catch(Exception e) {
            Log.d(logTag, "Error: could not change directory to " + path);
            e.printStackTrace();
        }

        return false;
    }

    boolean connect(Context cont, String host, String username, String pwd, int port)
    {
        boolean connected = false;
        try {
            // Each call replaces any earlier client object held by this session.
            this.ftpClient = new c.a.a.a.f.c_2();
            c.a.a.a.f.c_2 client = ftpClient ;
            client.c(host, port);
            // Login and the two calls after it run only when this check on the client passes.
            // Otherwise connect returns false.
            if (true == c.a.a.a.f.m.a(client.F())) {
                // If a later call throws, the result already stored here is still returned.
                connected = client.F0(username, pwd);
                client.M0(2);
                client.o0();
            }
        }catch(Exception e){
            Log.d(logTag,"Error: could not connect to host " + host );
            // A toast is shown only when the exception carries a message.
            if(e.getMessage() != null) FileUtils.showToast(cont, e.getMessage());
            e.printStackTrace();
        }
        return connected;
    }

    boolean download(String source, String target) {
        boolean rc = false;
        try {
            // Opening the target creates or truncates the local file before any transfer. A failed
            // download can therefore leave it empty or partial.
            FileOutputStream fout = new FileOutputStream(target);
            rc = ftpClient.L0(source, fout);
            fout.close();
        } catch (Exception e) {
            Log.d(logTag, "download failed");
            e.printStackTrace();
        }
        return rc;
    }

    c.a.a.a.f.g[] listFiles(String directory) {
        c.a.a.a.f.g[] files = null;
        try {
            // Returns null when the listing throws.
            files = ftpClient.E0(directory);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    String getCurrentDirectory(){
        String curDir = null;

        // Without a client, this returns null before any call is tried.
        if(ftpClient == null) return curDir;
        try {
            curDir = ftpClient.H0();
        }catch(Exception e){
            Log.d(logTag, "Error: could not get current working directory.");
            e.printStackTrace();
        }
        return curDir;
    }

    boolean createDirectory(String dir) {
        try {
            return ftpClient.G0(dir);
        }catch(Exception e){
            Log.d(logTag, "Error: could not create new directory named " + dir);
            e.printStackTrace();
        }
        return false;
    }

    boolean removeDirectory(String dir){
        try {
            return ftpClient.I0(dir);
        }catch(Exception e) {
            Log.d(logTag, "Error: could not remove directory named " + dir);
            e.printStackTrace();
        }
        return false;
    }

    boolean deleteFile(String filePath){
        try{
            return ftpClient.n0(filePath);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    boolean renameFile(String from, String to) {
        try {
            return ftpClient.J0(from, to);
        }catch(Exception e){
            Log.d(logTag, "Could not rename file: " + from + " to: " + to );
            e.printStackTrace();
        }
        return false;
    }

    // The result of the directory change is not reported; always returns false.
    boolean goToParentDirectory()  {
        try{
            ftpClient.x();

        }catch(Exception e) {
            Log.d(logTag, "Error: could not change directory " );
        }
        return false;
    }

    boolean upload(String source, String target, String newname) {
        boolean rc = false;
        try {
            // Returns false if the local source cannot be opened.
            FileInputStream fin = new FileInputStream(source);
            rc = ftpClient.N0(target, fin);
            fin.close();
        } catch (Exception e) {
            Log.d(logTag, "upload failed");
            e.printStackTrace();
        }
        return rc;
    }

    boolean isConnected(){
        try{
            return ftpClient.k();
        }catch(Exception e) {
            // A null client also ends up here, giving false. The exception is not printed.
            Log.d(logTag, "Error occurred while get status from ftp server.");
        }
        return false;
    }
}
