/*
 * Checked exception, without a message, caught wherever HttpRequester.send is called.
 */
package pay.core;

public final class PayRequestException extends Exception
{
}
