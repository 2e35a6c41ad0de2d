package com.selviro.yisheng.bean;

import com.jieli.bluetooth.bean.device.eq.EqInfo;

/**
 * A custom EQ slot: its name and its ten-band curve (pref "custom_eq").
 */
public class CustomModeBean {
    private String name;
    private EqInfo eqInfoList;

    public CustomModeBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public EqInfo getEqInfoList() {
        return eqInfoList;
    }

    public void setEqInfoList(EqInfo eqInfoList) {
        this.eqInfoList = eqInfoList;
    }
}
