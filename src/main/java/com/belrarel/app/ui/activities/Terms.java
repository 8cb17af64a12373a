/*
 * Displays a layout whose text view is filled from a string resource parsed by Html.fromHtml, so
 * the markup in that resource is rendered rather than shown as tags.
 */
package com.belrarel.app.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.belrarel.app.R;

/**
 * Shows the terms and conditions.
 */
public class Terms extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        TextView terms = (TextView) findViewById(R.id.terms);
        terms.setText(Html.fromHtml(getResources().getString(R.string.terms_condition)));
    }
}
