/*
 * Lets the dependency injector provide SignalFactory. get returns a new instance on each call, and
 * the true flag passed to the base binding marks it as a singleton. There are no dependencies to
 * attach.
 */
package com.adobe.dpspub.engage.android.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link SignalFactory}.
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory>
        implements Provider<SignalFactory> {
    public SignalFactory$$InjectAdapter() {
        super("com.adobe.dpspub.engage.android.signal.SignalFactory",
                "members/com.adobe.dpspub.engage.android.signal.SignalFactory", true,
                SignalFactory.class);
    }

    @Override public SignalFactory get() {
        return new SignalFactory();
    }
}
