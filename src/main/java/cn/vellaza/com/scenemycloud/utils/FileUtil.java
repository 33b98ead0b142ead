package cn.vellaza.com.scenemycloud.utils;

import android.util.Log;

import java.io.IOException;

public class FileUtil {

    public static void savePicByPath(String path, int width, int height) {
        try {
            io.rong.imkit.FileUtil.savePicByPath(path, width, height);
        } catch (IOException e) {
            Log.e("FileUtil", "savePicByPath " + path, e);
        }
    }
}
