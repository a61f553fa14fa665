// Stand-in for the TalkingData analytics SDK: keeps its settings and reports nothing; not the real
// library.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    public static boolean LOG_ON = true;

    private static volatile Context context;
    private static volatile boolean reportUncaughtExceptions;

    private TCAgent() {
    }

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }
}
