// Stand-in for the MuPDF viewer's com.artifex.mupdfdemo.MuPDFActivity (not served by any registry here).
// Callers start it with ACTION_VIEW and the handout's path as the Intent's data. There is no PDF renderer
// here: the screen opens the file it is given and shows its name, or says that it cannot be opened.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        Uri uri = getIntent().getData();
        String path = uri == null ? null : uri.getPath();
        if (path == null) {
            name.setText("无法打开文档");
        } else {
            File file = new File(path);
            try {
                new FileInputStream(file).close();
                name.setText(file.getName());
            } catch (IOException e) {
                name.setText("无法打开文档：" + file.getName());
            }
        }
        setContentView(name);
    }
}
