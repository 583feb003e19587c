package viva.reader.interface_viva;

/**
 * The app-wide callback holders; the application creates them once at start.
 */
public class InterfaceFactory {
    public static MeReflushInterface meReflushInterface;
    public static SubOrUnsubInterface subInterface;

    public InterfaceFactory() {
        meReflushInterface = new MeReflushInterface();
        subInterface = new SubOrUnsubInterface();
    }
}
