/*
 * One shared instance holds a public cancelled flag; nothing here resets it, so it stays set until
 * a caller clears it.
 */
package pay.core;

/** Set when the user cancels the phone-bill pay screen. */
public final class PayCancelState {
    private static final PayCancelState INSTANCE = new PayCancelState();
    public boolean cancelled;

    public static PayCancelState getInstance() {
        return INSTANCE;
    }
}
