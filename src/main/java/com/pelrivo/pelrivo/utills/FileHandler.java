/*
 * Copies, moves or deletes single files whose paths are given as a directory string plus a file
 * name. Both copy and move create the target directory, then stream the file in 1 KB chunks. Move
 * deletes the source after a finished copy. Errors are logged and never reported to the caller.
 */
package com.pelrivo.pelrivo.utills;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler {
    /**
     * The directory and name are joined by plain string concatenation, so both directories must
     * end with a separator. For example, ("/a/", "b.mp3", "/c/") copies /a/b.mp3 to /c/b.mp3.
     */
    public static  void copyFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;


        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            // mkdirs also creates missing parent directories. Its result is not checked, so a
            // failure shows up as an exception when the output stream opens.
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath+inputFile);
            out = new FileOutputStream(outputPath+inputFile);

            // read returns -1 at end of file. Only the count actually read is written, so the
            // final partial chunk is not padded.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();



        }  catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        }  catch (Exception e) {
            Log.e("tag", e.getMessage());
        }  finally {
            // Runs after the explicit closes as well. Closing these streams again has no effect,
            // and any error from it is ignored.
            try { if (in != null) in.close(); } catch (Exception e) { }
            try { if (out != null) out.close(); } catch (Exception e) { }
        }

    }

    /**
     * Builds the path by concatenation like copyFile. The boolean returned by delete() is ignored,
     * so a missing file passes silently.
     */
    public static void deleteFile(String path,String inputFile) {
        try {
            File file = new File(path+inputFile);
            file.delete();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }
    /**
     * Performs the same copy as copyFile, then removes the source file.
     */
    public static void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;


        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath+inputFile);
            out = new FileOutputStream(outputPath+inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();


            // delete the original file
            File deletedFile = new File(inputPath+inputFile);
            deletedFile.delete();

        }  catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        }  catch (Exception e) {
            Log.e("tag", e.getMessage());
        }  finally {
            try { if (in != null) in.close(); } catch (Exception e) { }
            try { if (out != null) out.close(); } catch (Exception e) { }
        }

    }

}
