package viva.reader.interface_viva;

/**
 * Holds the callback that refreshes the "me" drawer; the screen showing it registers itself with
 * setEvent and others ask it to refresh through getEvent().reflushMe(code).
 */
public class MeReflushInterface {
    public interface ReflushMeUI {
        void reflushMe(int num);
    }

    private ReflushMeUI event;

    public void setEvent(ReflushMeUI event) {
        this.event = event;
    }

    public ReflushMeUI getEvent() {
        return event;
    }
}
