/*
 * Callback carrying a target and a response code for an action.
 */
package wimo.tx.wimo.util;

public interface ResponseActionListener {
    
    public void onActionResponse(int target, int responseCode);
}
