package com.garvevia.tv.event;

/**
 * 已签到，金币和签到状态已保存
 */
public class UpDataSignInEvent {
}
