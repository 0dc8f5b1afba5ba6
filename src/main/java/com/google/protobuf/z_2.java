package com.google.protobuf;

/**
 * Adds no members; only passes the message to the GeneratedMessageLite.Builder constructor.
 */
public final class z_2 extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public z_2(GeneratedMessageLite message) {
        super(message);
    }
}
