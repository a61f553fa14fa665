/*
 * Event that carries the just-saved history row in a public field set by the constructor.
 */
package com.garvevia.tv.event;

import com.garvevia.tv.model.HistoryMovie;

/**
 * 观看记录已保存，历史列表需要刷新
 */
public class RefreshHistoryEvent {
    /** the row just saved */
    public HistoryMovie historyMovie;

    public RefreshHistoryEvent(HistoryMovie historyMovie) {
        this.historyMovie = historyMovie;
    }
}
