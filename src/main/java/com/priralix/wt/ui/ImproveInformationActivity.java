/*
 * Displays the activity_improve_information layout and nothing else; it has no fields, requests or
 * handlers.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evbenex.tp.R;

public class ImproveInformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_information);
    }
}
