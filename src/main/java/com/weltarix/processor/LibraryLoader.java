/*
 * Loads the native libraries in its static initializer, which runs before any subclass's native
 * method can be called.
 */
package com.weltarix.processor;

import android.util.Log;

public class LibraryLoader {
   private static String tag = "LibraryLoader";

   static {
      boolean result = false;

      try {
         // A failure here is only logged and does not count toward result.
         System.loadLibrary("stlport_shared");
      } catch (Error error) {
         Log.d(tag, error.getMessage());
      }

      try {
         System.loadLibrary("EnFaceProc");
         result = true;
      } catch (Error error) {
         Log.d(tag, error.getMessage());
      }

      try {
         System.loadLibrary("MatchImageProc");
         result = true;
      } catch (Error error) {
         Log.d(tag, error.getMessage());
      }

      try {
         System.loadLibrary("EnAllProc");
         result = true;
      } catch (Error error) {
         Log.d(tag, error.getMessage());
      }

      // Thrown as an Error, so class initialization fails unless at least one of the three
      // processing libraries loaded.
      if (!result) {
         throw new Error("find library libEnFaceProc.so,libMatchImageProc.so and EnAllProc null!");
      }
   }
}
