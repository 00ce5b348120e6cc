/*
 * Event with no data; only its type carries meaning to receivers.
 */
package tech.qualabex.gsdl.consumer.event.state;

public class NetworkStateEvent {

    public NetworkStateEvent() {
    }

}
