/*
 * Shows the selected text above an editable note, built in code as a vertical layout, and saves
 * the note when the button is pressed. With an existing mark the note replaces its annotation
 * through SQLiteBooksDatabase. Without one, a new NOTE mark is made over the range in the intent
 * through the reader's shared EPUBReader.myFBReaderApp, so the reader must already be created.
 * Either way the screen closes after saving.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydenix.ereader.libs.SQLiteBooksDatabase;
import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pz.ZLTextFixedPosition;
import com.cydenix.ereader.pz.ZLTextPosition;

/**
 * Writes a note on a mark (extra bookmark), or on the text or image from startPosition to
 * endPosition; selectedText is shown above it.
 */
public class AddNoteActiveity extends Activity {
    private EditText myNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller passes no "bookmark" extra, and then the start and end positions
        // are used instead.
        final Bookmark mark = (Bookmark) getIntent().getSerializableExtra("bookmark");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("selectedText"));
        layout.addView(text);
        myNote = new EditText(this);
        // Prefills an existing note so saving edits it rather than starting blank.
        if (mark != null)
            myNote.setText(mark.getAnnotationText());
        layout.addView(myNote);
        Button save = new Button(this);
        save.setText(R.string.reader_save_note);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(mark);
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    private void save(Bookmark mark) {
        String note = myNote.getText().toString();
        if (mark != null) {
            // Keeps the mark's id so saveBookmark updates its row instead of inserting, and keeps
            // the creation date so its place in the creation-ordered list stays the same; the mark
            // itself is passed where the start position goes.
            SQLiteBooksDatabase.Instance(this).saveBookmark(new Bookmark(mark.getId(), mark.getBookId(),
                    mark.getBookTitle(), mark.getText(), note, mark, mark.getEnd(), Bookmark.NOTE,
                    mark.getDate(Bookmark.DateType.Creation)));
        } else {
            // Both position extras must be present, since fixed reads from them directly.
            ZLTextPosition start = (ZLTextPosition) getIntent().getSerializableExtra("startPosition");
            ZLTextPosition end = (ZLTextPosition) getIntent().getSerializableExtra("endPosition");
            EPUBReader.myFBReaderApp.getTextView().saveMark(fixed(start), fixed(end), Bookmark.NOTE, note);
        }
        finish();
    }

    /**
     * Copies paragraph, element and character index into a fixed position, the type saveMark
     * takes.
     */
    private static ZLTextFixedPosition fixed(ZLTextPosition position) {
        return new ZLTextFixedPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
    }
}
