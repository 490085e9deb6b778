package di.provider;

import dagger.Lazy;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MemoizingProvider<T> implements Provider<T>, Lazy<T> {

    private static final Object UNINITIALIZED = new Object();

    private volatile Provider<T> delegate;
    private volatile Object value = UNINITIALIZED;

    private MemoizingProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the second value unless the first one is already initialized and differs from it,
     * which means the provider was invoked recursively (a circular dependency).
     *
     * @param first the value currently stored
     * @param second the value just returned by the delegate provider
     * @return the second value
     * @throws IllegalStateException if the first value is initialized and not the same as the second
     */
    public static Object reentrantCheck(Object first, Object second) {
        boolean alreadyInitialized =
                first != UNINITIALIZED && !(first instanceof MemoizedSentinel);
        if (alreadyInitialized && first != second) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + first
                    + " & " + second + ". This is likely due to a circular dependency.");
        }
        return second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    value = reentrantCheck(value, result);

                    /* Null out the reference to the delegate since it will no longer be needed. This
                     * also lets the delegate and everything it points to be garbage collected. */
                    delegate = null;
                }
            }
        }
        return (T) result;
    }


    // Factory Methods

    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Lazy<T> lazy(P provider) {
        return provider instanceof Lazy ? (Lazy<T>) provider :
                new MemoizingProvider<>(Preconditions.checkNotNull(provider));
    }

    public static <P extends Provider<T>, T> Provider<T> provider(P provider) {
        Preconditions.checkNotNull(provider);
        return provider instanceof MemoizingProvider ? provider :
                new MemoizingProvider<>(provider);
    }
}
