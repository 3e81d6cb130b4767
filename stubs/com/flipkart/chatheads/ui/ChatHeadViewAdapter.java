// Stand-in for the chat-heads library's adapter: supplies head drawables and panel fragments.
package com.flipkart.chatheads.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public interface ChatHeadViewAdapter {
    FragmentManager getFragmentManager();

    Fragment instantiateFragment(Object key, ChatHead chatHead);

    Drawable getChatHeadDrawable(Object key);

    Drawable getPointerDrawable();

    View getTitleView(Object key, ChatHead chatHead);
}
