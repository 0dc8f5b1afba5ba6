/*
 * Lets code get a lite builder without a message-specific Builder subclass; the constructor's
 * message becomes the builder's default instance.
 */
package com.google.protobuf;

/**
 * A builder of any lite message that adds no members: it only passes the message to the
 * GeneratedMessageLite.Builder constructor.
 */
public final class PlainMessageBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public PlainMessageBuilder(GeneratedMessageLite message) {
        super(message);
    }
}
