// Stand-in for the chat-heads library's utilities: dp to pixel conversion.
package com.flipkart.chatheads.reboundextensions;

import android.content.Context;

public class ChatHeadUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
