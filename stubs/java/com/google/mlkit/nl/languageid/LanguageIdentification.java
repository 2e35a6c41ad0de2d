// Stand-in for Google ML Kit language identification (com.google.mlkit:language-id, not served): called members only.
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
