package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 * Edit text of a form cell that remembers its watchers, so a recycled cell can drop the
 * previous field's watcher before it is bound again.
 */
public class ExtendedEditText extends AppCompatEditText {
    private final ArrayList<TextWatcher> watchers = new ArrayList<>();

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // Field initialisers run after the superclass constructor. A watcher added from there
        // finds watchers null; it is attached to the view but never tracked.
        if (watchers != null) watchers.add(watcher);
    }

    /**
     * Removes only the watchers recorded in the list; untracked ones stay attached.
     */
    public void clearTextChangedListeners() {
        for (TextWatcher watcher : watchers) {
            removeTextChangedListener(watcher);
        }
        watchers.clear();
    }
}
