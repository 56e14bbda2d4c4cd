/*
 * Handles actions on the favourite-companies list of FavoritesFragment. A click opens the company
 * detail dialog with a CompanyInfoCallback whose close action reloads all of the fragment's data.
 * A favourite toggle updates the card, writes or deletes the FavCompany row, drops unfavourited
 * rows from the visible list and asks the API service to upload data. It reads the fragment's
 * package-private fields directly, so onAttach, onViewCreated and reloadData must have set them
 * before any callback fires.
 */
package app.form;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;

import app.expo.screens.ExpoGalleryFragment;

import app.db2.Exhibitor;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.EventCard;

import app.format.AppPrefs;

class CompanyListener implements BaseResultsAdapter.ActionListener {
    final FavoritesFragment fragment;
    CompanyListener(FavoritesFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public ExpoGalleryFragment.ItemPagerAdapter createBannerAdapter(ArrayList arrayList) {
        // No banner pager is made for this list.
        return null;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return fragment.recyclerView;
    }

    @Override
    public void onItemClick(int position) {
        // Paging is switched off before the row type is checked, so it is off even when the click
        // opens nothing.
        fragment.mainCallbacks.setPagingEnabled(false);
        Object item = fragment.companyAdapter.getVisibleCards().get(position);
        if (!(item instanceof Exhibitor)){
            return;
        }
        Exhibitor company = (Exhibitor) item;
        long eventId = company.getCompanyId();
        DialogFragment dialogFragment = CompanyDetailFragment.newInstance(
                eventId,
                company.getSpaceNumber(),
                position,
                fragment.exposition.getId(),
                -1,
                new CompanyInfoCallback(fragment.companyAdapter, fragment.exposition.getId(), position, eventId, fragment::reloadData)
        );
        dialogFragment.show(fragment.getChildFragmentManager(), "companyInfoDialogFragment");
    }

    @Override
    public void onFavoriteChanged(int position, boolean favorite) {
        Object item = fragment.companyAdapter.getVisibleCards().get(position);
        if (!(item instanceof Exhibitor)){
            return;
        }
        Exhibitor company = (Exhibitor) item;
        EventCard companyInfo = company.getCompanyInfo();
        companyInfo.setFavorite(fragment.exposition.getId(), favorite);
        // The DAO is built per toggle with the current language preference.
        FavCompanyDao favCompanyDao = new FavCompanyDao(fragment.database.getDatabase(), AppPrefs.getInstance(fragment.context).getDesiredLanguage());
        if (favorite){
            FavCompany favCompany = new FavCompany(fragment.exposition.getId(), companyInfo.getEventId());
            favCompanyDao.upsert(favCompany);
        } else {
            favCompanyDao.deleteByExpoAndCompany(fragment.exposition.getId(), companyInfo.getEventId());
            // Unfavouriting removes the row at once, so later rows shift up by one; for example,
            // removing row 2 of 5 leaves 4 rows, and the old row 3 is now at index 2. Adding a
            // favourite keeps the row where it is.
            fragment.companyAdapter.getVisibleCards().remove(position);
        }
        // The redraw and the empty-state check are posted to the recycler view, so they run after
        // the current callback; the empty message must appear when the last row goes.
        fragment.recyclerView.post(() -> {
            fragment.companyAdapter.notifyDataSetChanged();
            fragment.updateEmptyState();
        });
        try {
            // The upload is asked for after the local change; if the service cannot be started,
            // the error is printed and the local change stays.
            fragment.context.startService(new Intent(fragment.context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEmptyChanged(boolean isVisible) {
        // The flag is ignored; the empty state is worked out again from the attached adapter.
        fragment.updateEmptyState();
    }

    @Override
    public void onInfoClick(int position) {
        // An info click only makes the main navigation visible, and only when the host is
        // MainActivity.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setNavigationVisible(true);
        }
    }

}
