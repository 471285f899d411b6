// Stand-in for the niceapp tag view library's com.niceapp.lib.tagview.widget.Tag (not served by any
// registry here): one tag (id, title, checked) handed to TagListView.addTags.
package com.niceapp.lib.tagview.widget;

public class Tag {

    int id;
    String title;
    boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
