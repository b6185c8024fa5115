/*
 * Static logging helpers that use Android's Log and can be switched off together with IS_LOG.
 * Overloads without a tag use the fixed tag "Info". The others take an explicit tag or a class's
 * name as the tag. Each overload ignores null messages, and two of them split long text into
 * several entries.
 */
package com.util;

import android.util.Log;


public class LogUtil {

    /**
     * Public and mutable. When false, every i, d, e and v overload returns before logging
     * anything.
     */
    public static boolean IS_LOG = true;

    private static final String TAG = "Info";

    public static void i(String msg) {
        if (!IS_LOG) {
            return;
        }

        // Long messages are logged as consecutive chunks. maxLength is 2001 minus the 4-character
        // tag, which gives 1997. A 4000-character message is logged as 1997, 1997 and 6
        // characters.
        if (msg != null) {
            int maxLength = 2001 - TAG.length();
            while (msg.length() > maxLength) {
                String logContent = msg.substring(0, maxLength);
                msg = msg.substring(maxLength);
                Log.i(TAG, logContent);
            }

            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.v(TAG, msg);
        }
    }

    /**
     * The tag is the fully qualified class name from getName(), not the simple name.
     */
    public static void i(Class<?> cls, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(cls.getName(), msg);
        }
    }

    public static void d(Class<?> cls, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(cls.getName(), msg);
        }
    }

    public static void e(Class<?> cls, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(cls.getName(), msg);
        }
    }

    public static void v(Class<?> cls, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(cls.getName(), msg);
        }
    }

    public static void i(String tag, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (!IS_LOG) {
            return;
        }

        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logs at error level under the given tag, in slices of at most 2048 characters. A message of
     * exactly 2048 characters goes out in one call, and 5000 characters become 2048, 2048 and 904.
     * msg must not be null, because its length is read right away.
     */
    public static void log(String tag, String msg) {
        if (msg.length() < 2048 || msg.length() == 2048) {
            Log.e(tag, msg);
        } else {
            while (msg.length() > 2048) {
                String logContent = msg.substring(0, 2048);
                msg = msg.substring(2048);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);
        }
    }

}
