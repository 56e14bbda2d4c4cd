/*
 * Handles the actions that the exhibitor list raises for an ExhibitorsFragment, and reads and
 * writes that fragment's package-visible fields (adapter, exhibitorsList, exposition, dataSource,
 * mainInterface, emptyView) directly. Each click turns a row position into a card from the
 * adapter's visible cards, then opens media, company info or a details dialog. A favorite toggle
 * is saved to the favorites table, the row is rebound, and the upload service is started. The
 * fragment must have finished its view and data setup before any callback fires, because the
 * adapter and list fields are read without null checks.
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
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.MediaFile;

import app.expo.screens.ExpoGalleryFragment;

import app.format.AppPrefs;

class ExhibitorsCallbacks implements BaseResultsAdapter.ActionListener {
    /**
     * The owning fragment, whose state every callback here reads. Its context and mainInterface
     * are null between onDetach and the next onAttach.
     */
    final ExhibitorsFragment fragment;

    ExhibitorsCallbacks(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInfoClick(int position) {
        FragmentActivity activity = fragment.getActivity();
        // Company info can only be shown through MainActivity, so a missing host or a host of
        // another type turns the click into a no-op.
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        // Positions index the filtered visible cards, not the full list. Rows that are not
        // exhibitors, such as media, are ignored.
        if (fragment.adapter.getVisibleCards().get(position) instanceof Exhibitor) {
            Exhibitor exhibitor = (Exhibitor) fragment.adapter.getVisibleCards().get(position);
            ((MainActivity) activity).showExhibitorInfo(true, exhibitor.getCompanyId());
        }
    }

    @Override
    public void onFavoriteChanged(final int position, boolean isSelected) {
        // In selection mode a star tap only leaves that mode. The row is rebound from its
        // unchanged data and nothing is saved.
        if (this.fragment.mainInterface.isSelectionMode()) {
            this.fragment.mainInterface.exitSelectionMode();
            this.fragment.exhibitorsList.post(() -> this.fragment.adapter.notifyItemChanged(position));
            return;
        }
        Object obj = this.fragment.adapter.getVisibleCards().get(position);
        if (!(obj instanceof Exhibitor)) {
            return;
        }
        EventCard eventCard = ((Exhibitor) obj).getCompanyInfo();
        // The in-memory card is updated first, so the posted rebind below shows the new state
        // without a database reload.
        eventCard.setFavorite(this.fragment.exposition.getId(), isSelected);
        FavCompanyDao favCompaniesDao = new FavCompanyDao(this.fragment.dataSource.getDatabase(), AppPrefs.getInstance(this.fragment.context).getDesiredLanguage());
        // Favorites are keyed by the pair of exposition id and the card's event id. Selecting
        // upserts that pair and deselecting deletes it.
        if (isSelected) {
            favCompaniesDao.upsert(new FavCompany(this.fragment.exposition.getId(), eventCard.getEventId()));
        } else {
            favCompaniesDao.deleteByExpoAndCompany(this.fragment.exposition.getId(), eventCard.getEventId());
        }
        // Posting defers the rebind until after the current event, so the adapter is not changed
        // while the list may still be dispatching the tap.
        this.fragment.exhibitorsList.post(() -> this.fragment.adapter.notifyItemChanged(position));
        // Asks the API service to upload local changes. If the service fails to start, the error
        // is logged and the stored favorite is kept.
        try {
            this.fragment.context.startService(new Intent(this.fragment.context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ExpoGalleryFragment.ItemPagerAdapter createBannerAdapter(ArrayList images) {
        // Banner pages are built with this fragment's child fragment manager and lifecycle, which
        // ties them to the fragment rather than to the activity.
        return new ExpoGalleryFragment.ItemPagerAdapter(this.fragment.context, this.fragment.getChildFragmentManager(), this.fragment.getLifecycle(), images, true);
    }

    @Override
    public void onEmptyChanged(boolean visible) {
        // The placeholder is shown when the adapter reports no rows. GONE is used rather than
        // INVISIBLE so the placeholder takes no space otherwise.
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
        // Media rows open in the host's viewer. Every other row is cast to Exhibitor.
        Object item = this.fragment.adapter.getVisibleCards().get(position);
        if (item instanceof MediaFile) {
            this.fragment.mainInterface.openMedia((MediaFile) item);
            return;
        }
        // Host paging is switched off before the dialog opens. -1L is passed where
        // NoveltyCallbacks passes the novelty item's id. The callback receives the position and
        // company id to act on when the dialog reports back.
        this.fragment.mainInterface.setPagingEnabled(false);
        Exhibitor exhibitor = (Exhibitor) item;
        long companyId = exhibitor.getCompanyId();
        CompanyDetailFragment detailsDialog = CompanyDetailFragment.newInstance(companyId, exhibitor.getSpaceNumber(), position, this.fragment.exposition.getId(), -1L, new CompanyInfoCallback(this, position, companyId));
        detailsDialog.show(this.fragment.getChildFragmentManager(), "companyInfoDialogFragment");
    }
}
