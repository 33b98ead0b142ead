// Stand-in for the RongCloud SDK: a text message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Unlike the SDK class, has no getContent().
 */
public class TextMessage extends MessageContent {
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    @Override
    public String toString() {
        return content;
    }
}
