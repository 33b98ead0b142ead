// Stand-in for the RongCloud SDK: the client's callback and status types.
package io.rong.imlib;

public class RongIMClient {
    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        /**
         * Two states only; the SDK also has CONNECTING and more.
         */
        enum ConnectionStatus { CONNECTED, DISCONNECTED }
    }

    public enum ErrorCode {
        UNKNOWN;

        public String getMessage() {
            return name();
        }
    }

    public abstract static class SendImageMessageCallback {
    }
}
