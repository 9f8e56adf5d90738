/*
 * Static logging wrapper over android.util.Log where every call first checks the category's
 * enabled flag and logs under the category's tag. Message-taking calls build their text through
 * createFormattedString, which formats with Locale.US and turns formatting failures into the
 * logged text instead of throwing. The debug and verbose calls do nothing even for enabled
 * categories. toast logs a warning and also shows the text on screen.
 */
package com.adobe.dpspub.engage.android.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.adobe.dpspub.engage.android.MainApplication;

import java.util.Locale;

/**
 * Wrapper class to provide easy logging across the app
 *
 */
public final class DpsLog
{

  //////////////////
  // ERROR
  /////////////////

  public static void e(DpsLogCategory category, Throwable error) {
    if (category.isEnabled()) {
      // Empty message, so only the throwable's stack trace carries information.
      Log.e(category.getTag(), "", error);
    }
  }

  public static void e(DpsLogCategory category, String message, Object... args) {
    if (category.isEnabled()) {
      Log.e(category.getTag(), createFormattedString(message, args));
    }
  }

  public static void e(DpsLogCategory category, Throwable error, String message, Object... args) {
    if (category.isEnabled()) {
      Log.e(category.getTag(), createFormattedString(message, args), error);
    }
  }

  //////////////////
  // WARNING
  /////////////////

  public static void w(DpsLogCategory category, Throwable error) {
    if (category.isEnabled()) {
      // Throwable-only overload of Log.w, so no message text is written.
      Log.w(category.getTag(), error);
    }
  }

  public static void w(DpsLogCategory category, String message, Object... args) {
    if (category.isEnabled()) {
      Log.w(category.getTag(), createFormattedString(message, args));
    }
  }

  public static void w(DpsLogCategory category, Throwable error, String message, Object... args) {
    if (category.isEnabled()) {
      Log.w(category.getTag(), createFormattedString(message, args), error);
    }
  }

  //////////////////
  // INFO
  /////////////////

  public static void i(DpsLogCategory category, String message, Object... args) {
    if (category.isEnabled()) {
      Log.i(category.getTag(), createFormattedString(message, args));
    }
  }

  public static void i(DpsLogCategory category, Throwable error, String message, Object... args) {
    if (category.isEnabled()) {
      Log.i(category.getTag(), createFormattedString(message, args), error);
    }
  }

  //////////////////
  // DEBUG
  /////////////////

  public static void d(DpsLogCategory category, String message, Object... args) {
    // The body is empty, so debug output is dropped whatever the category state; the same holds
    // for the other d method and both v methods.
    if (category.isEnabled()) {
    }
  }

  public static void d(DpsLogCategory category, Throwable error, String message, Object... args) {
    if (category.isEnabled()) {
    }
  }

  //////////////////
  // VERBOSE
  /////////////////

  public static void v(DpsLogCategory category, String message, Object... args) {
    if (category.isEnabled()) {
    }
  }

  public static void v(DpsLogCategory category, Throwable error, String message, Object... args) {
    if (category.isEnabled()) {
    }
  }

  //////////////////
  // WTF
  /////////////////

  public static void wtf(DpsLogCategory category, String message, Object... args) {
    if (category.isEnabled()) {
      Log.wtf(category.getTag(), createFormattedString(message, args));
    }
  }

  public static void wtf(DpsLogCategory category, Throwable error, String message, Object... args) {
    if (category.isEnabled()) {
      Log.wtf(category.getTag(), createFormattedString(message, args), error);
    }
  }

  //////////////////
  // TOAST
  /////////////////

  /**
   * Creates a toast with the message and args given.
   */
  public static void toast(DpsLogCategory category, String message, Object... args) {
    // Unlike the other methods, a null category is ignored here rather than causing a
    // NullPointerException on isEnabled.
    if (category == null || !category.isEnabled()) {
      return;
    }
    String toastStr = null;
    // A null message means nothing is logged or shown, since toastStr stays null.
    if (message != null) {
      toastStr = createFormattedString(message, args);
    }
    if (toastStr != null) {
      Log.w(category.getTag(), toastStr);
      // Uses the application context, so no activity is needed; Toast.makeText needs a calling
      // thread with a Looper.
      Toast.makeText(MainApplication.getAppContext(), toastStr, Toast.LENGTH_LONG).show();
    }
  }
  
  // do not allow instantiations
  private DpsLog()
  {
  }

  private static String createFormattedString(String message, Object... args) {
    String formattedString = "";
    try
    {
      // Locale.US keeps number output fixed, e.g. "%.2f" with 1.5 gives "1.50" rather than "1,50"
      // on a German-locale device.
      formattedString = String.format(Locale.US, message, args);
    }
    catch(Exception e)
    {
      // A bad pattern, such as "%d" given a String, or a null message, throws; its toString
      // becomes the log text so formatting errors don't escape the caller.
      formattedString = e.toString();
    }
    
    return formattedString;
  }
}
