package pay.core;

/** Whether the phone-bill SDK has been initialised in this process. */
public final class SdkState {
    private static final SdkState INSTANCE = new SdkState();
    public boolean initialized;

    public static SdkState getInstance() {
        return INSTANCE;
    }
}
