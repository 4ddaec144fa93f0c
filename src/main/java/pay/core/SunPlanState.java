package pay.core;

/** Whether the phone-bill plan is active: then an order asks the phone-bill policy first. */
public final class SunPlanState {
    private static final SunPlanState INSTANCE = new SunPlanState();
    public boolean active;

    public static SunPlanState getInstance() {
        return INSTANCE;
    }
}
