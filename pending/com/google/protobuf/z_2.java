package com.google.protobuf;

/**
 * Adds no members; only passes the message to the u0_2 constructor.
 */
public final class z_2 extends u0_2 implements h2_2 {
    public z_2(a1_2 message) {
        super(message);
    }
}
