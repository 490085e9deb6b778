// Stand-in for Realm's io.realm.Realm (realm-android-library needs its Gradle bytecode transformer
// and native libraries, so it cannot run on the JVM). An in-memory object store: the data of each
// configuration name lives for the process and is shared by every Realm opened with that name.
// Writes need a transaction; a failed executeTransaction rolls the store back.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Keeps model objects in an in-memory Store for each configuration name, shared by every instance
 * opened with that name for the life of the process. Unlike Realm, nothing reaches disk, and an
 * instance may be used from any thread. beginTransaction takes the Store's writeLock, so
 * transactions on one name run one at a time. It also snapshots each table so that cancel can
 * restore it when executeTransaction's body throws or close comes mid-write. Reads copy the table
 * list but hand back the stored objects themselves.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The objects stored under one configuration name, by model class. */
    private static final class Store {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        long schemaVersion;
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private Map<Class<?>, List<Object>> rollback; // non-null while this instance is in a transaction
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                if (applicationContext == null) {
                    throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
                }
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
            configuration = defaultConfiguration;
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                store.schemaVersion = configuration.getSchemaVersion();
                STORES.put(configuration.getRealmFileName(), store);
            }
        }
        synchronized (store) {
            if (store.schemaVersion != configuration.getSchemaVersion()) {
                // Realm throws RealmMigrationNeededException here and also detects changed model
                // classes; this stub throws IllegalStateException, and only on a version
                // difference.
                if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw new IllegalStateException("Migration is required: schema version " + store.schemaVersion
                            + " was opened as " + configuration.getSchemaVersion());
                }
                store.tables.clear();
                store.schemaVersion = configuration.getSchemaVersion();
            }
        }
        return new Realm(store);
    }

    // Transactions

    public void beginTransaction() {
        checkOpen();
        if (rollback != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        synchronized (store) {
            Map<Class<?>, List<Object>> copy = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : store.tables.entrySet()) {
                copy.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            rollback = copy;
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        rollback = null;
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return rollback != null;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancel();
            }
            throw e;
        }
        commitTransaction();
    }

    private void cancel() {
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(rollback);
        }
        rollback = null;
        store.writeLock.unlock();
    }

    // Writes

    /** Creates, stores and returns a new object whose @PrimaryKey field (if any) is set to primaryKey. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        checkInTransaction();
        E object = newInstance(clazz);
        Field key = primaryKeyField(clazz);
        // Realm throws for a class without a primary key; this stub then ignores primaryKey and
        // stores the object anyway.
        if (key != null) {
            try {
                key.set(object, primaryKey);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Primary key " + primaryKey + " does not fit " + key, e);
            }
        }
        add(clazz, object);
        // Realm returns a managed object that can be changed only in a transaction. Here, and in
        // copyToRealm, the stored instance itself is returned, so edits to it reach the store at
        // any time.
        return object;
    }

    /** Stores a copy of the object (without its @Ignore fields) and returns that copy. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        E copy = copy(object);
        add((Class<E>) object.getClass(), copy);
        return copy;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (store) {
            store.tables.remove(clazz);
        }
    }

    // Reads

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Detached copies of the given objects: changing them does not change the store. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> rows(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            List<Object> table = store.tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
        }
    }

    @Override
    public void close() {
        if (rollback != null) {
            cancel();
        }
        closed = true;
    }

    // Helpers

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (rollback == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private <E> void add(Class<E> clazz, E object) {
        Field key = primaryKeyField(clazz);
        synchronized (store) {
            List<Object> table = store.tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                store.tables.put(clazz, table);
            }
            if (key != null) {
                Object value = read(key, object);
                for (Object row : table) {
                    Object other = read(key, row);
                    if (value == null ? other == null : value.equals(other)) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value + " in " + clazz.getName());
                    }
                }
            }
            table.add(object);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName()
                    + "; a model class needs a no-argument constructor", e);
        }
    }

    /** A field-by-field copy; @Ignore fields keep the value the constructor gave them. */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        Class<E> clazz = (Class<E>) object.getClass();
        E copy = newInstance(clazz);
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    f.set(copy, f.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return copy;
    }
}
