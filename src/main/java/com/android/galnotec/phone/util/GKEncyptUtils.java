/*
 * Transforms a file by XOR with a fixed repeating key, writing the result beside it under a name
 * with the prefix added (encrypt) or removed (decrypt), then deleting the source. Each entry point
 * builds the output path and runs dealFile in an AsyncTask. dealFile streams the bytes through
 * doEncrypt and reports through the listener, whose callbacks run on the background thread.
 */
package com.android.galnotec.phone.util;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GKEncyptUtils {
    /**
     * The key bytes come from the platform default charset.
     */
    private static final byte[] GK_KEY = "XOR_KEY_PLACEHOLDER".getBytes();
    /**
     * Prepended by encypt; decrypt strips it by length alone.
     */
    public static final String ENCRYPT_PREFIX = "examplecorp-encrypt-";

    /**
     * onStart is not called by this class; onCompleted and onError arrive on the worker thread,
     * and the listener may be null.
     */
    public interface GKEncryptListener{
        void onStart(File inputFile);
        void onCompleted(File outputFile);
        void onError(String msg);
    }

    public static void encypt(final String inputFilePath, final GKEncryptListener listener){
        File inputFile = new File(inputFilePath);
        encypt(inputFile,listener);
    }

    public static void encypt(final File inputFile, final GKEncryptListener listener){
        if(inputFile == null){
            if(listener != null){
                listener.onError("inputFile is empty !");
            }
            return;
        }
        // Example: a.txt in some directory yields a file in that same directory named with the
        // prefix followed by a.txt.
        final File outputFile = new File(inputFile.getParentFile(),ENCRYPT_PREFIX+inputFile.getName());
        // AsyncTask.execute must be invoked from the main thread.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                dealFile(inputFile,outputFile,listener);
                return null;
            }
        }.execute();
    }

    public static void decrypt(String inputFilepath, final GKEncryptListener listener){
        File inputFile = new File(inputFilepath);
        decrypt(inputFile,listener);
    }
    public static void decrypt(final File inputFile, final GKEncryptListener listener){
        if(inputFile == null){
            if(listener != null){
                listener.onError("inputFile is empty !");
            }
            return;
        }
        // Drops as many leading characters as the prefix holds without checking them; a name
        // shorter than the prefix throws StringIndexOutOfBoundsException on the caller's thread
        // before any task starts.
        final File outputFile = new File(inputFile.getParentFile(),inputFile.getName().substring(ENCRYPT_PREFIX.length()));
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                dealFile(inputFile,outputFile,listener);
                return null;
            }
        }.execute();
    }


    // Transforms inputFile into outputFile and removes inputFile once done.
    private static void dealFile(File inputFile,File outputFile,GKEncryptListener listener){
        if(!inputFile.exists()){
            if(listener != null){
                listener.onError("inputFile not exists !");
            }
            return;
        }
        BufferedOutputStream bos = null;
        FileInputStream fis = null;
        boolean done = false;
        try {
            // Opening the output creates or truncates it first; if the input then fails to open,
            // the catch deletes that partial output.
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));
            fis = new FileInputStream(inputFile);
            doEncrypt(fis, bos);
            // Set only after the whole stream is written, so the source is deleted and onCompleted
            // fired only on success.
            done = true;
        }catch (Exception e){
            outputFile.delete();
            if(listener != null){
                listener.onError(e.getMessage());
            }
        }finally {
            try {
                // The inner finally closes the input even if flushing or closing the output
                // throws; such a failure skips the deletion and goes to onError.
                try {
                    if(bos != null){
                        bos.flush();
                        bos.close();
                    }
                } finally {
                    if(fis != null){
                        fis.close();
                    }
                }
                if(done){
                    inputFile.delete();
                    if(listener != null){
                        listener.onCompleted(outputFile);
                    }
                }
            } catch (Exception e) {
                if(listener != null){
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    // XORs the stream with the repeating key; applying it twice restores the original.
    private static byte[] doEncrypt(InputStream is,OutputStream os) throws IOException{
        byte[] temp = new byte[1024];
        int len;
        while ((len = is.read(temp)) != -1){
            for(int i=0; i<len; i++){
                // The key index restarts at zero for each chunk, so when every read fills the
                // buffer, byte 1024 uses the same key byte as byte 0.
                temp[i] = (byte) (temp[i] ^ GK_KEY[i % GK_KEY.length]);
            }
            os.write(temp,0,len);
        }
        return temp;
    }
}
