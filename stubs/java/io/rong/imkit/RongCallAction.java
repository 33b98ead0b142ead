// Stand-in for the RongCloud SDK: call actions.
package io.rong.imkit;

public enum RongCallAction {
    ACTION_OUTGOING_CALL;

    public String getName() {
        return name();
    }
}
