/*
 * Event object carrying one result string, set once at construction.
 */
package tech.qualabex.gsdl.consumer.event.result;

public class CCBPayResultEvent {

    public String result;

    public CCBPayResultEvent(String result) {
        this.result = result;
    }

}
