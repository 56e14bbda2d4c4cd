/*
 * Attaches the adapter that matches the selected tab of FavoritesFragment to its shared
 * RecyclerView and refreshes the empty state. Reselecting a tab runs the same code, and onResume
 * relies on this. When the program tab is enabled and tab 0 is selected with an adapter already
 * attached, a program-type chooser opens first. The choice sets programFilter and the tab's tag
 * together, then reloads the sessions.
 */
package app.form;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.config.FeatureFlags;

class TabChangeListener implements TabLayout.OnTabSelectedListener {
    final FavoritesFragment fragment;

    TabChangeListener(FavoritesFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabPosition = tab.getPosition();
        switch (tabPosition){
            case 0:
                if (FeatureFlags.isProgramTabEnabled()) {
                    // During the first selection from onViewCreated no adapter is attached yet, so
                    // the chooser is skipped and the session adapter is attached plainly.
                    if (fragment.recyclerView.getAdapter() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                        HashMap<AppointmentType, ConfigItem> items = fragment.exposition.getConfig(fragment.context).getInterfaceStrings();

                        // Choice indexes 0, 1 and 2 map to filter values 0, 4 and 2; for example,
                        // picking the second entry sets programFilter to 4.
                        CharSequence[] choices = new CharSequence[]{
                                items.get(AppointmentType.PROGRAMS).get(Language.fromContext(fragment.context), fragment.context),
                                items.get(AppointmentType.PROGRAMS_4).get(Language.fromContext(fragment.context), fragment.context),
                                items.get(AppointmentType.PROGRAMS_2).get(Language.fromContext(fragment.context), fragment.context)
                        };
                        builder.setItems(choices, (dialog, which) -> {
                            switch (which) {
                                case 0: {
                                    fragment.programFilter = 0;
                                    // The tag and the field are kept equal, because reloadData
                                    // reads the tag and loadExhibitors reads the field.
                                    tab.setTag(0);
                                    tab.setText(items.get(AppointmentType.PROGRAMS).get(Language.fromContext(fragment.context), fragment.context));
                                    break;
                                }
                                case 1: {
                                    fragment.programFilter = 4;
                                    tab.setTag(4);
                                    tab.setText(items.get(AppointmentType.PROGRAMS_4).get(Language.fromContext(fragment.context), fragment.context));
                                    break;
                                }
                                case 2: {
                                    fragment.programFilter = 2;
                                    tab.setTag(2);
                                    tab.setText(items.get(AppointmentType.PROGRAMS_2).get(Language.fromContext(fragment.context), fragment.context));
                                    break;
                                }
                            }
                            fragment.loadExhibitors();
                        });
                        // Any earlier dialog is dismissed so that the fragment tracks only this
                        // one.
                        if (fragment.dialog != null) {
                            fragment.dialog.dismiss();
                        }
                        fragment.dialog = builder.create();
                        fragment.dialog.show();
                        // The session adapter is attached while the chooser is still open, so the
                        // list shows the current filter until a choice is made.
                        fragment.recyclerView.setAdapter(fragment.exhibitorAdapter);
                        fragment.updateEmptyState();
                        return;
                    }
                }
                fragment.recyclerView.setAdapter(fragment.exhibitorAdapter);
                break;
            case 1:
                fragment.recyclerView.setAdapter(fragment.companyAdapter);
                break;
            case 2:
                fragment.recyclerView.setAdapter(fragment.itemAdapter);
                break;
        }
        fragment.updateEmptyState();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
}
