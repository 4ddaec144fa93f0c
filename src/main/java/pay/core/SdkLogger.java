/*
 * Static wrapper over android.util.Log that filters messages by one shared level and uses a fixed
 * default tag. A message prints only when level is below its threshold: debug 3, info 4, warn 5,
 * error 6.
 */
package pay.core;

import android.util.Log;

public final class SdkLogger {
  /**
   * At the default of 5 only error calls print. setLevel(2) lets every kind through, and 6 or more
   * silences all of them.
   */
  private static int level = 5;
  
  public static void debug(String msg) {
    debug("DEMO_AUTH_PAY_SDK", msg);
  }
  
  public static void debug(String tag, String msg) {
    if (level < 3) {
      Log.d(tag, msg);
    }
  }
  
  public static void info(String msg) {
    info("DEMO_AUTH_PAY_SDK", msg);
  }
  
  public static void info(String tag, String msg) {
    if (level < 4) {
      Log.i(tag, msg);
    }
  }
  
  public static void info(String msg, Throwable throwable) {
    if (level < 4) {
      Log.i("DEMO_AUTH_PAY_SDK", msg, throwable);
    }
  }
  
  public static void warn(String msg) {
    warn("DEMO_AUTH_PAY_SDK", msg);
  }
  
  public static void warn(String tag, String msg) {
    if (level < 5) {
      Log.w(tag, msg);
    }
  }
  
  public static void warn(String msg, Throwable throwable) {
    if (level < 5) {
      Log.w("DEMO_AUTH_PAY_SDK", msg, throwable);
    }
  }
  
  public static void error(String msg) {
    error("DEMO_AUTH_PAY_SDK", msg);
  }
  
  public static void error(String tag, String msg) {
    if (level < 6) {
      Log.e(tag, msg);
    }
  }
  
  /**
   * The form with two Strings and a Throwable takes an explicit tag; the two-argument Throwable
   * form below uses the default tag.
   */
  public static void error(String tag, String msg, Throwable throwable) {
    if (level < 6) {
      Log.e(tag, msg, throwable);
    }
  }
  
  public static void error(String msg, Throwable throwable) {
    if (level < 6) {
      Log.e("DEMO_AUTH_PAY_SDK", msg, throwable);
    }
  }
  
  public static void setLevel(int level) {
    SdkLogger.level = level;
  }
}
