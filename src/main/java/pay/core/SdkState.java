package pay.core;

/**
 * Whether the phone-bill SDK has been initialised in this process (the phone-bill plan is on):
 * from then on an order asks the phone-bill policy before the cashier opens.
 */
public final class SdkState {
    private static final SdkState INSTANCE = new SdkState();
    public boolean initialized;

    public static SdkState getInstance() {
        return INSTANCE;
    }
}
