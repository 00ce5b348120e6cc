/*
 * Event object carrying a single isFullScreen flag, set at construction.
 */
package tech.qualabex.gsdl.consumer.event.state;

public class ShareSDKFullScreenEvent {

    public boolean isFullScreen;

    public ShareSDKFullScreenEvent(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

}
