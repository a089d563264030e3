/*
 * Stand-in for the Flutter engine's DartExecutor, which is the engine's BinaryMessenger. No Dart
 * code runs here: a caller plays the Dart side through sendFromDart and setDartMessageHandler.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply -> { });
        }
    }

    /** Dart side: sends message to the platform handler of channel; no handler replies null. */
    public void sendFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** Dart side: receives what the platform side sends on channel. */
    public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
        dartHandlers.put(channel, handler);
    }
}
