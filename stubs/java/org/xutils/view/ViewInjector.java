// Stand-in replacement of the xUtils3 library (the injector behind org.xutils.x.view()), written from
// this app's callers: sets @ViewInject fields and installs @Event click handlers.
package org.xutils.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewInjector {

    private interface ViewFinder {
        View find(int id);
    }

    /** Injects an activity from its content view. */
    public void inject(final Activity activity) {
        // No @ContentView annotation is read, so the activity must set its layout before this
        // call. xUtils3's inject(Activity) sets the layout named by @ContentView.
        injectObject(activity, new ViewFinder() {
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /** Injects a fragment (or any object) from the given view. */
    public void inject(Object handler, final View view) {
        injectObject(handler, new ViewFinder() {
            public View find(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static void injectObject(final Object handler, ViewFinder finder) {
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = finder.find(inject.value());
                if (view == null) {
                    continue; // an id not in the layout is skipped
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    Log.e("ViewInjector", "cannot inject " + field, e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                // Only click handlers are wired, and any other @Event type throws. xUtils3 also
                // installs the other listener types it names, such as OnLongClickListener.
                if (event.type() != View.OnClickListener.class) {
                    throw new UnsupportedOperationException("@Event type " + event.type().getName());
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = finder.find(id);
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            invoke(method, handler, v);
                        }
                    });
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }

    private static void invoke(Method method, Object handler, View v) {
        try {
            method.invoke(handler, v);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
