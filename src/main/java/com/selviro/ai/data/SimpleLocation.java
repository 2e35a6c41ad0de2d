package com.selviro.ai.data;

/**
 * The location data SettingsManager keeps; nothing in the module reads its parts.
 */
public class SimpleLocation {
}
