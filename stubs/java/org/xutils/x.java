// Stand-in replacement of the xUtils3 library (org.xutils.x), written from this app's callers:
// the entry point x.http(), x.view() and x.image(). Needs no Application init.
package org.xutils;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;
import org.xutils.view.ViewInjector;

public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static final ViewInjector VIEW = new ViewInjector();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static ImageManager image() {
        return IMAGE;
    }
}
