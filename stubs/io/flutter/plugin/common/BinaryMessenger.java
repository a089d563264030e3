/*
 * Stand-in for the Flutter embedding's BinaryMessenger. Messages pass between the platform side
 * and the Dart side as objects, not encoded bytes; a reply to a method call is the envelope of
 * Flutter's standard method codec: a one-item list for a result, a three-item list (code,
 * message, details) for an error, and null for a method that is not implemented.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets, or with null removes, the platform side's handler of what Dart sends on channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Sends a message from the platform side to the Dart side's handler of channel. */
    void send(String channel, Object message);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
