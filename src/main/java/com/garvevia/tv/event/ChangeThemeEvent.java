/*
 * Event object holding one int theme value through a getter and setter.
 */
package com.garvevia.tv.event;

/**
 * 主题切换
 */
public class ChangeThemeEvent {
    private int theme;

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }
}
