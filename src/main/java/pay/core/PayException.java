/*
 * Checked exception whose toString gives just its message, without the class name.
 */
package pay.core;

public final class PayException extends Exception
{
  private String message;

  public PayException(String message)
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
