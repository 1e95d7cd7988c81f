/*
 * Static wrappers over android.util.Log that drop messages while enableLOG is false. Each overload
 * turns its value into a string through buildString and logs it under either the caller's tag or
 * "AppLog". The one-argument e(String) differs: with logging off it still writes, under the tag
 * "ERROR".
 */
package com.oblarel.hmcb;

import android.util.Log;

public class Logger {
	   /**
	    * Package-private switch read on every call; it defaults to false, so only e(String)
	    * produces output until it is set.
	    */
	   static boolean enableLOG = false;

	    public static void i(final String tag, final String msg) {
	        if (enableLOG) {
	            Log.i(tag, buildString(msg));
	        }
	    }

	    public static void i(final String msg) {
	        if (enableLOG) {
	            Log.i("AppLog", buildString(msg));
	        }
	    }
	    
	    public static void w(final String msg) {
	        if (enableLOG) {
	            Log.w("AppLog", buildString(msg));
	        }
	    }
	    
	    public static void w(final String tag, final String msg) {
	        if (enableLOG) {
	            Log.w(tag, buildString(msg));
	        }
	    }

	    public static void e(final String tag, final String msg) {
	        if (enableLOG) {
	            Log.e(tag, buildString(msg));
	        }
	    }

	    public static void e(final String tag, final boolean b) {
	        if (enableLOG) {
	            // Concatenating with "" turns the boolean into "true" or "false" before logging.
	            Log.e(tag, buildString(b+""));
	        }
	    }

	    public static void e(final String tag, final int v) {
	        if (enableLOG) {
	            Log.e(tag, buildString(v));
	        }
	    }

	    public static void d(final String tag, final String msg) {
	        if (enableLOG) {
	            Log.d(tag, buildString(msg));
	        }
	    }

	    public static void d(final String tag, final long v) {
	        if (enableLOG) {
	            Log.d(tag, buildString(v));
	        }
	    }

	    public static void d(final String msg) {
	        if (enableLOG) {
	            Log.d("AppLog", buildString(msg));
	        }
	    }

	    /**
	     * Both branches log, so this overload writes error messages even when the switch is off.
	     */
	    public static void e(final String msg) {
	        if (enableLOG) {
	            Log.e("AppLog", buildString(msg));
	        } else {
	            Log.e("ERROR", buildString(msg));
	        }

	    }

	    public static void e(final int i) {
	        if (enableLOG) {
	            Log.e("AppLog", buildString(i));
	        }
	    }

	    /**
	     * Appends each argument's string form in order, for example buildString(42) gives "42"; a
	     * null array yields "" and a null element appends "null".
	     */
	    private static String buildString(Object... strings) {
	        StringBuilder stringBuilder = new StringBuilder();
	        if (strings != null) {
	            for (Object s : strings) {
	                stringBuilder.append(s);
	            }
	        }
	        return stringBuilder.toString();
	    }

}
