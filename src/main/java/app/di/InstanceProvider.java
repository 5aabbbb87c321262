/*
 * Provider that returns the instance given at construction from every get(), with no deferred
 * work.
 */
package app.di;

import lazy.LazyValue;

import provider.ValueProvider;

public final class InstanceProvider<T> implements ValueProvider, LazyValue<T> {
    public final T instance;

    public InstanceProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return this.instance;
    }
}
