package messaging;

/**
 * Carries method calls between the Dart side and the handlers of the platform channels.
 */
public interface Messenger {
    /**
     * Registers the handler that answers the calls sent on the named channel.
     */
    void setCallHandler(String channel, PlatformChannel.CallHandler handler);
}
