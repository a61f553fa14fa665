// Stand-in for ijkplayer's IjkMediaPlayer: not the real library. Only the option categories
// that VideoOptionModel is built with.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
}
