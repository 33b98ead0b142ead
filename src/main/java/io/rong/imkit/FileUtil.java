package io.rong.imkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static void savePicByPath(String path, int width, int height) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0 || (opts.outWidth <= width && opts.outHeight <= height)) {
            return;
        }
        int srcW = opts.outWidth, srcH = opts.outHeight;
        float scale = Math.min((float) width / srcW, (float) height / srcH);
        int w = Math.max(1, Math.round(srcW * scale));
        int h = Math.max(1, Math.round(srcH * scale));
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (srcW / (opts.inSampleSize * 2) >= w && srcH / (opts.inSampleSize * 2) >= h) {
            opts.inSampleSize *= 2;
        }
        Bitmap src = decode(path, opts);
        if (src == null) {
            throw new IOException("cannot decode " + path);
        }
        Bitmap dst = Bitmap.createScaledBitmap(src, w, h, true);
        boolean png = path.toLowerCase().endsWith(".png");
        FileOutputStream out = new FileOutputStream(path);
        try {
            dst.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
