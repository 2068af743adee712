/*
 * Carries a text message for EventBus subscribers, such as the blink service's sticky "Destroyed"
 * notice.
 */
package flashlight.call.message.alert.model;

public class rsn_MessageEventMain1 {
    public rsn_MessageEventMain1(String message) {
        this.message = message;
    }
    public String message;
}
