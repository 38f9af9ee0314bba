package messaging;

/**
 * A named channel on a {@link Messenger}, on which the Dart side calls methods.
 */
public class PlatformChannel {
    private final Messenger messenger;
    private final String name;

    public PlatformChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler(CallHandler handler) {
        messenger.setCallHandler(name, handler);
    }

    /** A method call from the Dart side. */
    public static class MethodCall {
        public final String method;

        public MethodCall(String method) {
            this.method = method;
        }
    }

    /** The answer to a method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Answers the method calls sent on a channel. */
    public interface CallHandler {
        void onCall(MethodCall call, Result result);
    }
}
