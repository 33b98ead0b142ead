/*
 * Callbacks for DownTimer: the remaining milliseconds on each tick, then a finish.
 */
package cn.vellaza.com.scenemycloud.server.utils.downtime;

public interface DownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
