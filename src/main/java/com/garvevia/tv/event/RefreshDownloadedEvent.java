package com.garvevia.tv.event;

/**
 * 下载记录有变化（新下载、进度、观看进度），下载列表需要刷新
 */
public class RefreshDownloadedEvent {
}
