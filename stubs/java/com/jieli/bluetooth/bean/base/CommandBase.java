// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean.base;

public class CommandBase {
    private final int id;

    public CommandBase(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
