package io.rong.imkit;

import io.rong.imlib.model.MessageContent;

public class CustomizeMessage extends MessageContent {
    private final int presentId;
    private final String count;

    private CustomizeMessage(int presentId, String count) {
        this.presentId = presentId;
        this.count = count;
    }

    public static CustomizeMessage obtain(int presentId, String count) {
        return new CustomizeMessage(presentId, count);
    }

    @Override
    public String toString() {
        return "送出礼物 " + presentId + " x" + count;
    }
}
