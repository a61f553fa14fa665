// Stand-in for GSYVideoPlayer's OrientationUtils (the auto-rotate helper): not the real library.
// This app only declares the type and passes null; nothing is built from it.
package com.shuyu.gsyvideoplayer.utils;

public class OrientationUtils {
}
