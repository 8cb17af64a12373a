/*
 * Shows one FAQ entry passed through intent extras, with the question as title and the answer as
 * body, plus an HTML-formatted support line that opens HelpCenterActivity when tapped.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belrarel.app.R;

public class FAQAnswerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqanswer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing "qn" or "ans" extra leaves the matching view with empty text.
        if(intent != null){
            ((TextView)findViewById(R.id.title)).setText(intent.hasExtra("qn") ? intent.getExtras().getString("qn") : "");
            ((TextView)findViewById(R.id.answer)).setText(intent.hasExtra("ans") ? intent.getExtras().getString("ans") : "");
        }

        ((TextView)findViewById(R.id.contact_us)).setText(Html.fromHtml(getResources().getString(R.string.faqanswer_support)));
        ((TextView)findViewById(R.id.contact_us)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FAQAnswerActivity.this, HelpCenterActivity.class));
            }
        });
    }
}
