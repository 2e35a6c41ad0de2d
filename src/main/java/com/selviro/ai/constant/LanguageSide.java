package com.selviro.ai.constant;

/**
 * Which language of a pair is being picked: SRC the spoken (in) one, OUT the translated one.
 */
public enum LanguageSide {
    SRC, OUT
}
