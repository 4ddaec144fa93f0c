/*
 * Checked exception whose toString returns only the message, without the class name prefix.
 */
package pay.core;

public final class PayDataException extends Exception
{
  private String message;

  public PayDataException(String message)
  {
    super(message);
    this.message = message;
  }

  @Override
  public final String toString()
  {
    return this.message;
  }
}
