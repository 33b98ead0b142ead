// Stand-in for the RongCloud SDK: a conversation (type and target).
package io.rong.imlib.model;

public class Conversation {
    /**
     * Only PRIVATE here; the SDK also has GROUP, among others.
     */
    public enum ConversationType {
        PRIVATE;

        public String getName() {
            return name();
        }
    }

    private final ConversationType conversationType;
    private final String targetId;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
