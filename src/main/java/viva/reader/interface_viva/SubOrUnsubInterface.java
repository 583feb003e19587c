package viva.reader.interface_viva;

/**
 * Holds the callback told about subscribe/unsubscribe changes; the tab showing subscriptions
 * registers itself with setSubEvent.
 */
public class SubOrUnsubInterface {
    public interface SubOrUnsub {
        void subOrUnsubEvent(int type);
    }

    private SubOrUnsub subEvent;

    public void setSubEvent(SubOrUnsub subEvent) {
        this.subEvent = subEvent;
    }

    public SubOrUnsub getSubEvent() {
        return subEvent;
    }
}
