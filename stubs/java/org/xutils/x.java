// Stand-in replacement of the xUtils3 library (org.xutils.x), written from this app's callers:
// the entry point x.http(), x.view() and x.image(). Needs no Application init.
// The xUtils3 that Maven Central serves (org.xutils:xutils 3.8.5) is not used: it needs x.Ext.init,
// which the app never calls, and it drops any click that comes within 300 ms of the one before.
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
