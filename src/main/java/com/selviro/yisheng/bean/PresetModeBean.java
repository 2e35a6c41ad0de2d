package com.selviro.yisheng.bean;

/**
 * An EQ preset as the preset list shows it: name and picture.
 */
public class PresetModeBean {
    private final String name;
    private final int img;

    public PresetModeBean(String name, int img) {
        this.name = name;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }
}
