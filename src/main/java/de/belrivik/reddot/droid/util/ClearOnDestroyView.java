package de.belrivik.reddot.droid.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a RedBaseFragment subclass that onDestroyView clears: it is set to null, or,
 * with trySoftClear, the value's own clear() method is called and the field keeps the emptied
 * value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ClearOnDestroyView {

    boolean enabled() default true;

    boolean trySoftClear() default false;
}
