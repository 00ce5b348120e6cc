/*
 * Event object holding a single isSecret flag given at construction.
 */
package tech.qualabex.gsdl.consumer.event.result;

public class CheckUpdateEvent {

    public boolean isSecret;

    public CheckUpdateEvent(boolean isSecret) {
        this.isSecret = isSecret;
    }

}
