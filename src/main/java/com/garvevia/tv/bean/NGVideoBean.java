/*
 * Decoded list of episodes, each with a name and two address strings held under board_720 and
 * board_480.
 */
package com.garvevia.tv.bean;

import java.util.List;

/**
 * NG 视频的分集播放地址
 */
public class NGVideoBean {

    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String name;
        private String board_720;
        private String board_480;

        public String getName() {
            return name;
        }

        public String getBoard_720() {
            return board_720;
        }

        public String getBoard_480() {
            return board_480;
        }
    }
}
