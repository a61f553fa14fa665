package com.garvevia.tv.event;

/**
 * 主界面跳到第一个标签
 */
public class SelectIndexEvent {
}
