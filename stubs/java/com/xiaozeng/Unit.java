// Stand-in for the xiaozeng utility library's com.xiaozeng.Unit (not served by any registry here):
// converts dp to pixels for the screen's density.
package com.xiaozeng;

import android.content.Context;

public class Unit {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
