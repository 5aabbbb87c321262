/*
 * Wraps a provider so that its value is computed at most once and then reused. get() reads the
 * volatile cache first, and only when it still holds the UNINITIALIZED sentinel does it lock,
 * check again, call the delegate, store the result and drop the delegate. checkSameResult guards
 * that store in case a recursive call already filled the cache.
 */
package app.di;

import lazy.LazyValue;

import provider.ValueProvider;

public final class DoubleCheckedProvider<T> implements ValueProvider<T>, LazyValue<T> {
    /**
     * The sentinel marks "not yet computed", so a delegate that returns null still counts as
     * computed and is not called again.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Object cachedValue = DoubleCheckedProvider.UNINITIALIZED;
    public volatile ValueProvider<T> delegate;

    public DoubleCheckedProvider(ValueProvider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Passes when the cache is still the sentinel or already holds the same object, and returns
     * the result. It throws when the cache was filled during the delegate call with a different
     * object; because Java monitors are reentrant, a recursive get() on the same thread can reach
     * that state.
     */
    public static Object checkSameResult(Object current, Object result) {
        if (current != UNINITIALIZED && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
        }
        return result;
    }

    @Override
    public T get() {
        Object cachedValue = this.cachedValue;
        Object uninitialized = UNINITIALIZED;
        // Double-checked locking: the delegate is queried once, then released.
        if (cachedValue == uninitialized) {
            synchronized (this) {
                cachedValue = this.cachedValue;
                if (cachedValue == uninitialized) {
                    cachedValue = this.delegate.get();
                    this.cachedValue = checkSameResult(this.cachedValue, cachedValue);
                    // Dropping the delegate once the value is stored lets it be collected. Later
                    // calls take the unlocked fast path and never read the null field.
                    this.delegate = null;
                }
            }
        }
        return (T) cachedValue;
    }
}
