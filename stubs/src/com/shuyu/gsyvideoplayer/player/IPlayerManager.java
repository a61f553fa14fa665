// Stand-in for GSYVideoPlayer's player-engine type (what PlayerFactory hands out): not the real
// library. Both engines play through the stand-in manager (GSYVideoBaseManager); the engine only
// decides whether the ijk "user_agent" option is sent as the User-Agent header.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
