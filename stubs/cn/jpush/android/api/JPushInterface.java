package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for the JPush SDK: the push service cannot be had here. It records what the app
 * sends (init, alias, tags) in static fields so a run or test can read them, and answers
 * setAlias/setTags with gotResult(nextResult, ...) on the main Looper (nextResult is 0 unless a
 * test sets another code). Push messages are delivered by a run or test as broadcasts with the
 * action and extra names below.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static volatile boolean initialized;
    public static volatile String alias;
    public static volatile Set<String> tags;
    /** The code the stand-in push server answers with; a test may set another one. */
    public static volatile int nextResult = 0;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Only sets a flag, unlike JPush, whose init starts its push service.
     */
    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        answer(callback, newAlias, null);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags;
        answer(callback, null, newTags);
    }

    private static void answer(final TagAliasCallback callback, final String a, final Set<String> t) {
        if (callback == null) {
            return;
        }
        final int code = nextResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, a, t);
            }
        });
    }
}
