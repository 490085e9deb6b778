/*
 * Wraps a fixed value as a provider that returns it on every get, also usable as a Dagger Lazy.
 * Instances come only from the two factories: create rejects null, while createNullable maps null
 * to one shared empty instance.
 */
package di.provider;

import dagger.Lazy;
import dagger.internal.Preconditions;

public final class InstanceProvider<T> implements SimpleProvider<T>, Lazy<T> {

    /**
     * Single shared holder for null, reused for every type by nullInstance.
     */
    private static final InstanceProvider<Object> NULL_INSTANCE =
            new InstanceProvider<Object>(null);

    /**
     * Fails through Dagger's Preconditions when instance is null.
     */
    public static <T> SimpleProvider<T> create(T instance) {
        return new InstanceProvider<T>(
                Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    /**
     * A null argument reuses NULL_INSTANCE instead of allocating a new provider.
     */
    public static <T> SimpleProvider<T> createNullable(T instance) {
        return instance == null
                ? InstanceProvider.<T>nullInstance() : new InstanceProvider<T>(instance);
    }

    @SuppressWarnings("unchecked")
    private static <T> InstanceProvider<T> nullInstance() {
        // Casting to any type is safe here because the instance is null
        return (InstanceProvider<T>) NULL_INSTANCE;
    }

    private final T instance;

    private InstanceProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
