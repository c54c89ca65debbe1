/*
 * Stand-in for the support library's NonNull annotation: a marker only, kept in the class files.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
