// Stand-in for the RongCloud SDK: the call that is up.
package io.rong.calllib;

public class RongCallSession {
    private final long activeTime;

    public RongCallSession(long activeTime) {
        this.activeTime = activeTime;
    }

    public long getActiveTime() {
        return activeTime;
    }
}
