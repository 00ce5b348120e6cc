/*
 * Event object carrying a payment string, set once at construction.
 */
package tech.qualabex.gsdl.consumer.event.state;

public class CCBPayEvent {

    public String payment;

    public CCBPayEvent(String payment) {
        this.payment = payment;
    }

}
