/*
 * Forwards the database name and write-ahead-logging calls to a wrapped helper and returns that
 * helper from c(); close and V first require callback to be non-null.
 */
package app.messaging.impl;

import java.util.Objects;

/**
 * Open helper that forwards the database name and write-ahead-logging setting to a delegate
 * {@link g1.b_2}.
 */
public final class DelegatingOpenHelper implements g1.b_2, g_2 {

    /**
     * Must be assigned before any forwarding call, since those calls use it directly.
     */
    public g1.b_2 delegate;

    public DelegatingOpenHelper.NoOpDatabase callback;

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public void close() {
        Objects.requireNonNull(callback);
        throw null;
    }

    @Override
    public g1.a_2 V() {
        Objects.requireNonNull(callback);
        throw null;
    }

    @Override
    public g1.b_2 c() {
        return delegate;
    }

    public static final class NoOpDatabase implements g1.a_2 {
    }
}
