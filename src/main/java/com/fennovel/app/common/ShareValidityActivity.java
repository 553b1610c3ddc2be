/*
 * Shows the validity choices as a single-choice list titled in the current language, checks the
 * row the caller passed in, and returns the tapped row to the caller. Labels are looked up from
 * ShareHelper.VALIDITY_KEYS through LanguageUtil, so the row count follows that array.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Chooser of a shared link's validity, opened by ShareHelper: answers RESULT_OK with the row
 * (0..5) in the extra "dialogPosition"; back answers RESULT_CANCELED without data.
 */
public class ShareValidityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil lu = LanguageUtil.getInstance();
        setTitle(lu.getString("share_valid_time"));
        String[] labels = new String[ShareHelper.VALIDITY_KEYS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = lu.getString(ShareHelper.VALIDITY_KEYS[i]);
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        // Without the extra, row 0 is checked.
        list.setItemChecked(getIntent().getIntExtra(ShareHelper.EXTRA_POSITION, 0), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the tapped row's index, which is also its index into
                // VALIDITY_KEYS, under the same extra name the caller sent.
                setResult(RESULT_OK, new Intent().putExtra(ShareHelper.EXTRA_POSITION, position));
                finish();
            }
        });
        setContentView(list);
    }
}
