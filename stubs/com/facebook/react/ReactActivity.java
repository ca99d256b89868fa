/*
 * Stand-in for React Native's ReactActivity: React Native's JavaScript engine is native code that
 * can't load on the JVM, so this host keeps only the activity life cycle the app uses.
 */
package com.facebook.react;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of a React Native screen: on creation it asks the subclass for its delegate and
 * has the delegate load the main component.
 */
public abstract class ReactActivity extends AppCompatActivity {
    private ReactActivityDelegate delegate;

    /**
     * Name of the component registered from JavaScript that this activity shows.
     */
    protected @Nullable String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate();
    }

    public ReactActivityDelegate getReactActivityDelegate() {
        return delegate;
    }
}
