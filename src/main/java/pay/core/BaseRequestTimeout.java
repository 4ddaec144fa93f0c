/*
 * Scheduled by BaseRequest.execute; when it fires it reports 102102 and clears callback, so later
 * notify calls send nothing.
 */
package pay.core;

import java.util.TimerTask;

final class BaseRequestTimeout extends TimerTask
{
    final BaseRequest request;

    BaseRequestTimeout(BaseRequest request)
    {
        super();
        this.request = request;
    }

    @Override
    public final void run()
    {
    	request.notifyResultCode(102102);
    	request.callback = null;
    }
}
