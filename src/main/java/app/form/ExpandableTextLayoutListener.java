/*
 * Decides once, after the first global layout of CompanyDetailFragment's description text, whether
 * its expand button shows, when real line counts are known. The check is posted so it runs after
 * the current layout pass.
 */
package app.form;

import android.view.View;
import android.view.ViewTreeObserver;

class ExpandableTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CompanyDetailFragment fragment;

    ExpandableTextLayoutListener(CompanyDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layouts do not run this again.
        this.fragment.descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        final ExpandableTextLayoutListener listener = this;
        this.fragment.descriptionText.post(() -> {
            if (listener.fragment.descriptionText.getLineCount() > listener.fragment.descriptionText.getMaxLines()) {
                listener.fragment.expandButton.setVisibility(View.VISIBLE);
            } else {
                listener.fragment.expandButton.setVisibility(View.GONE);
            }
        });
    }
}
