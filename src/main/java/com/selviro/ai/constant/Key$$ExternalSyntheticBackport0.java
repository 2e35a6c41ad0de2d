/*
 * Declares an empty final class with no members in this package.
 */
package com.selviro.ai.constant;

public final class Key$$ExternalSyntheticBackport0 {}
