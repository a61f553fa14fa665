// Stand-in for GSYVideoPlayer's GSYVideoType: not the real library.
// The process-wide show type that the player's render view measures itself by.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Whole video inside the view, aspect kept. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    /** Fills the view, aspect kept, the overflow cropped. */
    public static final int SCREEN_TYPE_FULL = 4;
    /** Stretched to the view. */
    public static final int SCREEN_MATCH_FULL = -4;

    private static int sShowType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return sShowType;
    }

    public static void setShowType(int type) {
        sShowType = type;
    }
}
