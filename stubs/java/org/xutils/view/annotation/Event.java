// Stand-in replacement of the xUtils3 library (org.xutils.view.annotation.Event), written from this
// app's callers: marks a method(View) that x.view().inject installs as the listener of these view ids.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    /** The listener interface; the app only uses View.OnClickListener. */
    Class<?> type() default View.OnClickListener.class;
}
