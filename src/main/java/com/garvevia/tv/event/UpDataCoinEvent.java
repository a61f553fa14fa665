package com.garvevia.tv.event;

/**
 * 金币有变化，需要重新获取
 */
public class UpDataCoinEvent {
}
