/*
 * Two file helpers: one returns the external storage path, or an empty string when storage is not
 * mounted, and one reads a whole asset into a String.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static String getExternalStoragePath() {
        String ret = "";

        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // Concatenating with "" turns the File into its path string.
            ret = Environment.getExternalStorageDirectory() + "";
        }

        return ret;
    }

    public static String readAssetText(Context context, String filePath) {
        String json = null;
        InputStream input = null;
        ByteArrayOutputStream os = null;
        try {
            // A missing asset throws here, is caught below, and makes the method return null.
            input = context.getAssets().open(filePath);
            if (input != null) {
                os = new ByteArrayOutputStream();
                int size;
                byte[] buff = new byte[1024];
                while ((size = input.read(buff)) != -1) {
                    os.write(buff, 0, size);
                }
                // Decodes the collected bytes with the platform default charset.
                json = new String(os.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released whether reading finished or
            // failed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
