// Stand-in for the chat-heads library's head view: an image tagged with its key.
package com.flipkart.chatheads.ui;

import android.content.Context;
import android.widget.ImageView;

public class ChatHead extends ImageView {
    private final Object key;

    public ChatHead(Context context, Object key) {
        super(context);
        this.key = key;
    }

    public Object getKey() {
        return key;
    }
}
