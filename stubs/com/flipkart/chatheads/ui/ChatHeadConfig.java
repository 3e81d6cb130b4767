// Stand-in for the chat-heads library's config: where the head starts and how big it is.
package com.flipkart.chatheads.ui;

import android.graphics.Point;

public class ChatHeadConfig {
    private Point initialPosition = new Point(0, 0);
    private int headSize;

    public void setInitialPosition(Point initialPosition) {
        this.initialPosition = initialPosition;
    }

    public Point getInitialPosition() {
        return initialPosition;
    }

    public void setHeadSize(int headSize) {
        this.headSize = headSize;
    }

    public int getHeadSize() {
        return headSize;
    }
}
