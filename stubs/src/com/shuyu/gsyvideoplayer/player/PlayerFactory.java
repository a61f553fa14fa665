// Stand-in for GSYVideoPlayer's PlayerFactory: not the real library.
// Process-wide engine choice; each prepare reads it.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayManager = playManager;
    }

    /** A new instance of the class last set (IjkPlayerManager by default). */
    public static IPlayerManager getPlayManager() {
        try {
            return sPlayManager.newInstance();
        } catch (Exception e) {
            return new IjkPlayerManager();
        }
    }
}
