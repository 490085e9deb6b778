package di.provider;

import inject.api.Provider;

public interface SimpleProvider<T> extends Provider<T> {

    @Override
    T get();
}
