package cn.vellaza.com.scenemycloud.utils;

import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StringUtil {

    public static String encodeBase64File(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decoderBase64File(String base64) {
        try {
            File file = File.createTempFile("voice", ".amr");
            FileOutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(base64, Base64.DEFAULT));
            out.close();
            return file.getPath();
        } catch (IOException | IllegalArgumentException e) {
            Log.e("StringUtil", "decoderBase64File", e);
            return null;
        }
    }
}
