package com.garvevia.tv.event;

/**
 * 已保存新的金币数，界面需要刷新
 */
public class UpDataCoinUiEvent {
}
