// Stand-in for the TalkingData analytics SDK: reports nothing; not the real library.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    public static boolean LOG_ON = true;

    private TCAgent() {
    }

    public static void init(Context ctx) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }
}
