// Stand-in for Walle's channel reader (com.meituan.android.walle), which no registry serves. Walle reads a channel
// that a packaging step writes into the APK's signing block; no build here writes one, so the default is the answer.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
