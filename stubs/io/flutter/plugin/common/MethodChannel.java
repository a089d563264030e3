/*
 * Stand-in for the Flutter embedding's MethodChannel, platform side: the handler gets each
 * MethodCall that Dart sends on the channel, and its Result answers with the envelope that
 * BinaryMessenger describes. A Result answers once; later answers are refused. A handler that
 * throws answers with the error envelope, code "error" and the exception's message.
 */
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    private boolean answered;

                    private void answer(Object envelope) {
                        if (answered) {
                            throw new IllegalStateException("Reply already submitted");
                        }
                        answered = true;
                        reply.reply(envelope);
                    }

                    @Override
                    public void success(Object result) {
                        answer(Collections.singletonList(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer(Arrays.asList(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        answer(null);
                    }
                });
            } catch (RuntimeException e) {
                reply.reply(Arrays.asList("error", e.getMessage(), null));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
