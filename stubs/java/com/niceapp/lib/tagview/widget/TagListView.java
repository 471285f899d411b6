// Stand-in for the niceapp tag view library's com.niceapp.lib.tagview.widget.TagListView (not served by
// any registry here): a row of tags, declared in layouts. addTags adds one checkable text per Tag, in
// order after any views already there; a click checks or unchecks it (kept in the Tag) while the list
// is enabled.
package com.niceapp.lib.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.List;

public class TagListView extends LinearLayout {

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTags(List<Tag> tags) {
        for (final Tag tag : tags) {
            final CheckedTextView view = new CheckedTextView(getContext());
            view.setText(tag.title);
            view.setChecked(tag.checked);
            view.setTextColor(Color.WHITE);
            view.setPadding(10, 5, 10, 5);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(Color.parseColor("#6b1010")));
            background.addState(new int[0], new ColorDrawable(Color.parseColor("#991717")));
            view.setBackground(background);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled()) {
                        view.toggle();
                        tag.checked = view.isChecked();
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginStart(10);
            addView(view, params);
        }
    }
}
