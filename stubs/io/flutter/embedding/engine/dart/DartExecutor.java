// Stand-in for the Flutter engine's Dart executor: its messenger keeps one handler per channel
// and takes the Dart side's method calls.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import messaging.Messenger;
import messaging.PlatformChannel;

public class DartExecutor implements Messenger {
    private final Map<String, PlatformChannel.CallHandler> handlers = new HashMap<>();

    /** The messenger. */
    public Messenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setCallHandler(String channel, PlatformChannel.CallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends the Dart side's call of a method on a channel; the answer comes back through result. */
    public void send(String channel, String method, PlatformChannel.Result result) {
        PlatformChannel.CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onCall(new PlatformChannel.MethodCall(method), result);
        }
    }
}
