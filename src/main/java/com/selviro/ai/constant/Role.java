package com.selviro.ai.constant;

/**
 * The two speakers of a translation: A is our side (the phone user), B the other side.
 */
public enum Role {
    A, B
}
