// Stand-in for the RongCloud SDK: holds the call that the stand-in call screen has up, else null.
package io.rong.calllib;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private RongCallSession session;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public RongCallSession getCallSession() {
        return session;
    }

    public void setCallSession(RongCallSession session) {
        this.session = session;
    }
}
