// Stand-in for the chat-heads library's maximized arrangement: the head plus its fragment panel.
package com.flipkart.chatheads.ui;

public class MaximizedArrangement extends ChatHeadArrangement {
}
