/*
 * Redeclares Provider's get unchanged, giving the provider classes a shared named type.
 */
package di.provider;

import javax.inject.Provider;

public interface SimpleProvider<T> extends Provider<T> {

    @Override
    T get();
}
