/*
 * Runs a search for the "search" extra over every paragraph of the book open in
 * EPUBReader.myFBReaderApp and lists a snippet for each match. Tapping a snippet returns that
 * match's paragraph and offset as an OK result and closes the screen.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydenix.ereader.pz.ZLTextParagraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the text of extra "search" in the open book; the place chosen goes back to the reader
 * as extras paragraph and element.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("search");
        setTitle(query);
        final ArrayList<int[]> places = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        List<ZLTextParagraph> paragraphs = EPUBReader.myFBReaderApp.getTextView().getParagraphs();
        // A null or empty query skips the loop, which leaves an empty list.
        for (int i = 0; query != null && !query.isEmpty() && i < paragraphs.size(); i++) {
            String text = paragraphs.get(i).Text;
            // Compares lower-cased text, so case is ignored; restarting at at + 1 finds
            // overlapping matches, so "aa" in "aaa" matches at 0 and 1.
            for (int at = text.toLowerCase().indexOf(query.toLowerCase()); at >= 0;
                 at = text.toLowerCase().indexOf(query.toLowerCase(), at + 1)) {
                places.add(new int[]{i, at});
                // Up to 20 characters each side of the match, clipped to the paragraph's bounds.
                lines.add(text.substring(Math.max(0, at - 20), Math.min(text.length(), at + query.length() + 20)));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // places and lines grow together, so the tapped row's index picks the match's
                // paragraph index and its character offset, which is sent as "element".
                setResult(RESULT_OK, new Intent().putExtra("paragraph", places.get(position)[0])
                        .putExtra("element", places.get(position)[1]));
                finish();
            }
        });
        setContentView(list);
    }
}
