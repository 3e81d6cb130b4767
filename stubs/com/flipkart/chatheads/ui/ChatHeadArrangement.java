// Stand-in for the chat-heads library's arrangement base type.
package com.flipkart.chatheads.ui;

public abstract class ChatHeadArrangement {
}
