/*
 * Models the membership quota as two Scope objects (daily and total), each with an enabled flag
 * and the remaining duration, token and photo amounts in a Values object. None of these classes
 * has setters or constructor arguments, so the fields can be filled only by reflective
 * deserialization. Otherwise the scopes stay null and the amounts stay 0.
 */
package com.selviro.ai.data;

/**
 * Membership quota of a device: a daily and a total scope, each with what remains.
 */
public class UsageQuotaInfo {
    private Scope daily;
    private Scope total;

    public Scope getDaily() {
        return daily;
    }

    public Scope getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "UsageQuotaInfo{daily=" + daily + ", total=" + total + "}";
    }

    public static class Scope {
        private boolean enabled;
        private Values remaining;

        public boolean isEnabled() {
            return enabled;
        }

        public Values getRemaining() {
            return remaining;
        }

        @Override
        public String toString() {
            return "Scope{enabled=" + enabled + ", remaining=" + remaining + "}";
        }
    }

    public static class Values {
        private long duration;
        private long token;
        private long photo;

        public long getDuration() {
            return duration;
        }

        public long getToken() {
            return token;
        }

        public long getPhoto() {
            return photo;
        }

        @Override
        public String toString() {
            // Prints bare numbers; duration 600, token 5000 and photo 10 print as 600/5000/10.
            return duration + "/" + token + "/" + photo;
        }
    }
}
