/*
 * Listens to the company detail dialog opened by ActivityResultHandler and copies favourite
 * toggles onto the company card for the current profile; closing the dialog does nothing.
 */
package com.dranomex.cemat_russia;

import app.db2.EventCard;
import app.form.CompanyDetailFragment;

class CompanyInfoCallback implements CompanyDetailFragment.CompanyDetailListener {
    final ActivityResultHandler handler;
    /**
     * Set by the caller from a company lookup, and may be null.
     */
    final EventCard companyInfo;

    CompanyInfoCallback(ActivityResultHandler activityResultHandler, EventCard companyCard) {
        handler = activityResultHandler;
        companyInfo = companyCard;
    }

    @Override
    public void onDetailsClosed() {
    }

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        try {
            if (companyInfo != null) {
                // The profile id is taken from the handler's activity at the moment of the toggle.
                companyInfo.setFavorite(handler.mainActivity.profile.getId(), isFavorite);
            }
        } catch (Exception e) {
            // Failures while updating the card are printed and not passed to the dialog.
            e.printStackTrace();
        }
    }
}
