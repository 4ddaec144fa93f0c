/*
 * Password display method that shows every character as the first character of maskChar and keeps
 * the original length; for example, source "1234" with maskChar "*" shows "****".
 */
package pay.core;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public final class MaskedPasswordTransformation extends PasswordTransformationMethod
{
  String maskChar;

  public MaskedPasswordTransformation(String maskChar)
  {
    this.maskChar = maskChar;
  }

  @Override
  public final CharSequence getTransformation(CharSequence source, View view)
  {
    return new MaskedSequence(source);
  }

  final class MaskedSequence
    implements CharSequence
  {
    private CharSequence source;

    public MaskedSequence(CharSequence source)
    {
      this.source = source;
    }

    @Override
    public final char charAt(int index)
    {
      // Ignores the index and any further mask characters; an empty maskChar makes this throw
      // StringIndexOutOfBoundsException.
      return MaskedPasswordTransformation.this.maskChar.charAt(0);
    }

    @Override
    public final int length()
    {
      return this.source.length();
    }

    @Override
    public final CharSequence subSequence(int start, int end)
    {
      return new MaskedSequence(this.source.subSequence(start, end));
    }
  }
}
