// Stand-in for the chat-heads library's listener of head and arrangement events.
package com.flipkart.chatheads.ui;

public interface ChatHeadListener {
    void onChatHeadAdded(Object key);

    void onChatHeadRemoved(Object key, boolean userTriggered);

    void onChatHeadArrangementChanged(ChatHeadArrangement oldArrangement, ChatHeadArrangement newArrangement);

    void onChatHeadAnimateStart(ChatHead chatHead);

    void onChatHeadAnimateEnd(ChatHead chatHead);
}
