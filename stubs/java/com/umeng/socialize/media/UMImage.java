// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served by any registry here):
// the image (by URL) attached to a share; nothing is shared here, so it is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
