// Stand-in for GSYVideoPlayer's Exo2PlayerManager (ExoPlayer engine): not the real library.
// Chosen through PlayerFactory; playback still goes through the stand-in manager (GSYVideoBaseManager).
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
