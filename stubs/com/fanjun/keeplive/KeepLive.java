// Stand-in for the KeepLive library's entry class: only the foreground notification it holds.
package com.fanjun.keeplive;

import com.fanjun.keeplive.config.ForegroundNotification;

public final class KeepLive {
    public static ForegroundNotification foregroundNotification;

    private KeepLive() {
    }
}
