/*
 * Wraps one Android CountDownTimer that ticks every second and forwards each tick and the finish
 * to an optional listener.
 */
package cn.vellaza.com.scenemycloud.server.utils.downtime;

import android.os.CountDownTimer;

public class DownTimer {
    private DownTimerListener listener;
    private CountDownTimer timer;

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDown(long millis) {
        // Starting again cancels the running timer first, so only the newest countdown reports;
        // for example, calling startDown(60000) twice restarts from 60 seconds.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }
}
