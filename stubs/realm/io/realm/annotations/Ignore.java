// Stand-in for Realm's io.realm.annotations.Ignore (realm-android-library cannot run on the JVM).
// Fields marked with it are not stored by the in-memory io.realm.Realm stand-in.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
