// Stand-in for the chat-heads library's container view: one tappable head and a fragment panel.
package com.flipkart.chatheads.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ChatHeadContainer extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatHeadConfig config = new ChatHeadConfig();
    private ChatHeadViewAdapter adapter;
    private ChatHeadListener listener;
    private ChatHeadArrangement arrangement;
    private ChatHead head;
    private FrameLayout panel;
    private Fragment fragment;

    public ChatHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(ChatHeadConfig config) {
        this.config = config;
    }

    public void setViewAdapter(ChatHeadViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(ChatHeadListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps a single head: a second call replaces the first, where the library keeps several
     * heads; sticky and animated are ignored.
     */
    public ChatHead addChatHead(Object key, boolean sticky, boolean animated) {
        if (head != null) {
            removeView(head);
        }
        head = new ChatHead(getContext(), key);
        head.setImageDrawable(adapter.getChatHeadDrawable(key));
        int size = config.getHeadSize() > 0 ? config.getHeadSize() : LayoutParams.WRAP_CONTENT;
        addView(head, new LayoutParams(size, size));
        placeHead(false);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrangement instanceof MaximizedArrangement) {
                    setArrangement(MinimizedArrangement.class, null);
                } else {
                    if (listener != null) {
                        listener.onChatHeadAnimateStart(head);
                    }
                    setArrangement(MaximizedArrangement.class, null);
                }
            }
        });
        if (listener != null) {
            listener.onChatHeadAdded(key);
        }
        return head;
    }

    // Applied later, on the main looper, never inside this call.
    public void setArrangement(final Class<? extends ChatHeadArrangement> type, Bundle extras) {
        // The extras bundle is not passed on to the arrangement in this stub.
        handler.post(new Runnable() {
            @Override
            public void run() {
                apply(type);
            }
        });
    }

    private void apply(Class<? extends ChatHeadArrangement> type) {
        ChatHeadArrangement next;
        try {
            next = type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (next instanceof MaximizedArrangement) {
            openPanel();
        } else {
            closePanel();
        }
        ChatHeadArrangement old = arrangement;
        arrangement = next;
        if (listener != null) {
            listener.onChatHeadArrangementChanged(old, next);
        }
    }

    // Minimized: head at the configured point. Maximized: head at the top, panel right under it.
    private void placeHead(boolean top) {
        LayoutParams lp = (LayoutParams) head.getLayoutParams();
        Point p = config.getInitialPosition();
        lp.leftMargin = p.x;
        lp.topMargin = top ? 0 : p.y;
        head.setLayoutParams(lp);
    }

    private void openPanel() {
        if (head == null || adapter == null) {
            return;
        }
        placeHead(true);
        if (panel == null) {
            panel = new FrameLayout(getContext());
            panel.setId(View.generateViewId());
            panel.setBackgroundColor(Color.WHITE);
            panel.setClickable(true);
            addView(panel, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        int size = head.getLayoutParams().height;
        lp.topMargin = size > 0 ? size : head.getHeight();
        panel.setLayoutParams(lp);
        panel.setVisibility(VISIBLE);
        if (fragment == null) {
            fragment = adapter.instantiateFragment(head.getKey(), head);
            adapter.getFragmentManager().beginTransaction().add(panel.getId(), fragment).commit();
        }
    }

    private void closePanel() {
        if (fragment != null && adapter != null) {
            adapter.getFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = null;
        if (panel != null) {
            panel.setVisibility(GONE);
        }
        if (head != null) {
            placeHead(false);
        }
    }
}
