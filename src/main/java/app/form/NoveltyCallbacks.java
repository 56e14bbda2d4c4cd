/*
 * Handles the actions that the novelty list raises for an ExhibitorsFragment. It implements the
 * same listener as ExhibitorsCallbacks, but reads rows as ExpositionItem from the adapter's
 * visible lists. A favorite toggle stores the item's card in the favorites table, rebinds the row
 * and starts the upload service. A click opens CompanyDetailFragment with the novelty id and a
 * NoveltyInfoCallback bound to the same row. createBannerAdapter returns null, so this listener
 * never supplies a banner pager.
 */
package app.form;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;

import app.db2.EventCard;
import app.db2.Exhibitor;
import app.db2.ExpositionItem;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.MediaFile;

import app.expo.screens.ExpoGalleryFragment;

import app.format.AppPrefs;

class NoveltyCallbacks implements BaseResultsAdapter.ActionListener {
    final ExhibitorsFragment fragment;

    NoveltyCallbacks(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInfoClick(int position) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        Object item = fragment.adapter.getVisibleCards().get(position);
        // The exhibitor's row id, not its company id, is passed to the info screen.
        if (item instanceof Exhibitor) {
            ((MainActivity) activity).showExhibitorInfo(true, ((Exhibitor) item).getRowId());
        }
    }

    @Override
    public void onFavoriteChanged(final int position, boolean isSelected) {
        // Same rule as for exhibitors: leave selection mode, rebind the row and save nothing.
        if (this.fragment.mainInterface.isSelectionMode()) {
            this.fragment.mainInterface.exitSelectionMode();
            this.fragment.exhibitorsList.post(() -> this.fragment.adapter.notifyItemChanged(position));
            return;
        }
        // Each visible row is taken to be an ExpositionItem. The card from getType carries the
        // event id that serves as the favorite's company key.
        EventCard eventCard = ((ExpositionItem) this.fragment.adapter.getVisibleLists().get(position)).getType();
        eventCard.setFavorite(this.fragment.exposition.getId(), isSelected);
        FavCompanyDao favCompaniesDao = new FavCompanyDao(this.fragment.dataSource.getDatabase(), AppPrefs.getInstance(this.fragment.context).getDesiredLanguage());
        if (isSelected) {
            favCompaniesDao.upsert(new FavCompany(this.fragment.exposition.getId(), eventCard.getEventId()));
        } else {
            favCompaniesDao.deleteByExpoAndCompany(this.fragment.exposition.getId(), eventCard.getEventId());
        }
        this.fragment.exhibitorsList.post(() -> this.fragment.adapter.notifyItemChanged(position));
        // Starts the upload of local changes. If the service fails to start, the error is logged
        // and the stored favorite is kept.
        try {
            this.fragment.context.startService(new Intent(this.fragment.context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ExpoGalleryFragment.ItemPagerAdapter createBannerAdapter(ArrayList images) {
        return null;
    }

    @Override
    public void onEmptyChanged(boolean visible) {
        if (visible) {
            this.fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.fragment.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.fragment.exhibitorsList;
    }

    @Override
    public void onItemClick(int position) {
        // Paging is turned off before either branch runs, so it stays off even when a media row
        // opens instead of the dialog.
        this.fragment.mainInterface.setPagingEnabled(false);
        Exhibitor companyInfo = null;
        // The -1 defaults mean "no novelty id" and "no company". NoveltyInfoCallback ignores
        // favorite changes while the company id is negative.
        Long id = -1L;
        long companyId = -1;
        if (fragment.isExhibitorMode()) {
            Object item = this.fragment.adapter.getVisibleCards().get(position);
            if (item instanceof MediaFile) {
                this.fragment.mainInterface.openMedia((MediaFile) item);
                return;
            } else {
                companyInfo = (Exhibitor) item;
            }
        } else {
            // Novelty rows supply the group exhibitor for the space number, plus the novelty id
            // and company id, both read through intValue.
            ExpositionItem expositionItem = (ExpositionItem) fragment.adapter.getVisibleLists().get(position);
            companyInfo = expositionItem.getGroup();
            id = (long) expositionItem.getId().intValue();
            companyId = expositionItem.getCompanyId().intValue();
        }
        boolean isExhibitorMode = fragment.isExhibitorMode();
        // In exhibitor mode the company id comes from the exhibitor itself.
        if (isExhibitorMode) {
            companyId = companyInfo.getCompanyId();
        }
        // The dialog receives the novelty id, which is -1 in exhibitor mode, along with a callback
        // that updates this row when it reports back.
        CompanyDetailFragment detailsDialog = CompanyDetailFragment.newInstance(companyId, companyInfo.getSpaceNumber(), position, this.fragment.exposition.getId(), id, new NoveltyInfoCallback(this, position, companyId));
        detailsDialog.show(this.fragment.getChildFragmentManager(), "companyInfoDialogFragment");
    }
}
