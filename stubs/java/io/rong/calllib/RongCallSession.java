// Stand-in for the RongCloud SDK: the call that is up.
package io.rong.calllib;

public class RongCallSession {
    private final String targetId;
    private final long activeTime;

    public RongCallSession(String targetId, long activeTime) {
        this.targetId = targetId;
        this.activeTime = activeTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getActiveTime() {
        return activeTime;
    }
}
