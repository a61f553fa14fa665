// Stand-in for GSYVideoPlayer's IjkPlayerManager: not the real library (no ijkplayer here).
// Chosen through PlayerFactory; under it the manager applies the ijk options it knows.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
}
