/*
 * Builds the FAQ list from two string-array resources and forwards the tapped question and its
 * answer to FAQAnswerActivity as extras.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrarel.app.R;

/**
 * Lists the questions; a tap opens FAQAnswerActivity with the answer at the same position of the
 * parallel answers array, so the two arrays must stay the same length and order.
 */
public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initializeUi();
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Declared final so the click listener below can index both arrays.
        final String[] questions = getResources().getStringArray(R.array.faq_questions);
        final String[] answers = getResources().getStringArray(R.array.faq_answers);

        ListView lView = (ListView) findViewById(R.id.lview);
        // The adapter keeps the array order and shows one string per row, so a row's position is
        // also its index in both arrays.
        lView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, questions));
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FAQActivity.this, FAQAnswerActivity.class);
                // A tap on the third row gives position 2, so questions[2] and answers[2] are
                // sent; FAQAnswerActivity has to read them under these same keys, qn and ans.
                intent.putExtra("qn", questions[position]);
                intent.putExtra("ans", answers[position]);
                startActivity(intent);
            }
        });
    }
}
