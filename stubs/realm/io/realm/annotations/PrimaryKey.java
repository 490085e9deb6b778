// Stand-in for Realm's io.realm.annotations.PrimaryKey (realm-android-library cannot run on the JVM).
// Marks the field that the in-memory io.realm.Realm stand-in keys objects by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
