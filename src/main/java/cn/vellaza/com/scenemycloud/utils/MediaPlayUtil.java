package cn.vellaza.com.scenemycloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayUtil {
    private static MediaPlayUtil instance;
    private MediaPlayer player;

    public static synchronized MediaPlayUtil getInstance() {
        if (instance == null) {
            instance = new MediaPlayUtil();
        }
        return instance;
    }

    public void play(String path) {
        stop();
        if (path == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    stop();
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            Log.e("MediaPlayUtil", "play " + path, e);
            mp.release();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
