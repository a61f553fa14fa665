package com.garvevia.tv.event;

/**
 * 任务有变化，任务列表需要刷新
 */
public class UpdataMissionEvent {
}
