/*
 * Forwards a favorite change from a nested company sheet to the opening fragment's own listener as
 * onDetailsClosed, and only logs any exception; a close event from the nested sheet is ignored.
 */
package app.form;

class CompanyDetailCallbackAdapter implements CompanyDetailFragment.CompanyDetailListener {
    final CompanyDetailFragment fragment;

    CompanyDetailCallbackAdapter(CompanyDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        try {
            if (this.fragment.detailListener != null) {
                this.fragment.detailListener.onDetailsClosed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetailsClosed() {

    }
}
