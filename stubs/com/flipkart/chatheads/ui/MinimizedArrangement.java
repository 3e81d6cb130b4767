// Stand-in for the chat-heads library's minimized arrangement: the head alone.
package com.flipkart.chatheads.ui;

public class MinimizedArrangement extends ChatHeadArrangement {
}
