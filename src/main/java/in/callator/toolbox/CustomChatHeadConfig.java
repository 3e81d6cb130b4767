package in.callator.toolbox;

import android.content.Context;
import android.graphics.Point;

import com.flipkart.chatheads.reboundextensions.ChatHeadUtils;
import com.flipkart.chatheads.ui.ChatHeadConfig;

/**
 * The floating filter head: 56 dp across, starting at the given position.
 */
public class CustomChatHeadConfig extends ChatHeadConfig {

    public CustomChatHeadConfig(Context context, int xPosition, int yPosition) {
        setHeadSize(ChatHeadUtils.dpToPx(context, 56));
        setInitialPosition(new Point(xPosition, yPosition));
    }
}
