// Stand-in for XXPermissions (old OnPermission API, not served): called members only.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** all: every asked permission was granted. */
    void hasPermission(List<String> granted, boolean all);

    /** quick: some were denied for good (the system no longer asks). */
    void noPermission(List<String> denied, boolean quick);
}
