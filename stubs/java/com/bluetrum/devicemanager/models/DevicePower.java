// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.models;

/**
 * Left and right Power values, each a level plus a charging flag.
 */
public class DevicePower {
    private final Power left;
    private final Power right;

    public DevicePower(Power left, Power right) {
        this.left = left;
        this.right = right;
    }

    public Power getLeftSidePower() {
        return left;
    }

    public Power getRightSidePower() {
        return right;
    }

    public static class Power {
        private final int powerLevel;
        private final boolean charging;

        public Power(int powerLevel, boolean charging) {
            this.powerLevel = powerLevel;
            this.charging = charging;
        }

        public int getPowerLevel() {
            return powerLevel;
        }

        public boolean isCharging() {
            return charging;
        }
    }
}
