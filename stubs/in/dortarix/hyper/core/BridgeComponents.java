/*
 * Stand-in for the Hyper SDK's BridgeComponents: the Hyper SDK is not served. There is no web view
 * here, so the default callback invoker records each call instead of running it as JavaScript.
 */
package in.dortarix.hyper.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a bridge works with: the context, the host activity (null when there is none), a tracker,
 * the invoker of JavaScript callbacks and the hooks of the host fragment.
 */
public class BridgeComponents {

    /**
     * Logs events and exceptions for the SDK.
     */
    public interface TrackerInterface {
        void trackAndLogException(String tag, String category, String subcategory, String label,
                                  String message, Throwable throwable);

        void trackLifecycle(String category, String level, String subcategory, String label, String value);
    }

    /**
     * Calls the named JavaScript callback in the web view with a value.
     */
    public interface CallbackInvoker {
        void invokeCallbackInDUIWebview(@Nullable String callback, @Nullable String value);
    }

    /**
     * Activity calls that go through the host fragment.
     */
    public interface FragmentHooks {
        void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options);
    }

    /**
     * Tracker that writes to android.util.Log.
     */
    public static class LogTracker implements TrackerInterface {
        @Override
        public void trackAndLogException(String tag, String category, String subcategory, String label,
                                         String message, Throwable throwable) {
            Log.e(tag, category + "/" + subcategory + "/" + label + ": " + message, throwable);
        }

        @Override
        public void trackLifecycle(String category, String level, String subcategory, String label, String value) {
            Log.i(category, level + "/" + subcategory + "/" + label + ": " + value);
        }
    }

    /**
     * Callback invoker that records each call as "callback(value)", in order, and logs it.
     */
    public static class RecordingCallbackInvoker implements CallbackInvoker {
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invokeCallbackInDUIWebview(@Nullable String callback, @Nullable String value) {
            String call = callback + "(" + value + ")";
            calls.add(call);
            Log.i("BridgeComponents", call);
        }
    }

    private final Context context;
    private final @Nullable Activity activity;
    private final TrackerInterface trackerInterface;
    private final CallbackInvoker callbackInvoker;
    private final FragmentHooks fragmentHooks;

    public BridgeComponents(Context context, @Nullable Activity activity, TrackerInterface trackerInterface,
                            CallbackInvoker callbackInvoker, FragmentHooks fragmentHooks) {
        this.context = context;
        this.activity = activity;
        this.trackerInterface = trackerInterface;
        this.callbackInvoker = callbackInvoker;
        this.fragmentHooks = fragmentHooks;
    }

    /**
     * Plain collaborators: a {@link LogTracker}, a {@link RecordingCallbackInvoker} and hooks that
     * start activities from the given activity.
     */
    public BridgeComponents(Context context, @Nullable Activity activity) {
        this(context, activity, new LogTracker(), new RecordingCallbackInvoker(),
                (intent, requestCode, options) -> activity.startActivityForResult(intent, requestCode, options));
    }

    public Context getContext() {
        return context;
    }

    public @Nullable Activity getActivity() {
        return activity;
    }

    public TrackerInterface getTrackerInterface() {
        return trackerInterface;
    }

    public CallbackInvoker getCallbackInvoker() {
        return callbackInvoker;
    }

    public FragmentHooks getFragmentHooks() {
        return fragmentHooks;
    }
}
