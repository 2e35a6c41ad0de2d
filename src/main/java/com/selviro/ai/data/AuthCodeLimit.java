package com.selviro.ai.data;

/**
 * An element of SettingsManager's licence-code limit list; nothing in the module reads its parts.
 */
public class AuthCodeLimit {
}
