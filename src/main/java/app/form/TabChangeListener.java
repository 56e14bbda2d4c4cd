package app.form;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.config.FeatureFlags;

class TabChangeListener implements TabLayout.d_2 {
    final FavoritesFragment fragment;

    TabChangeListener(FavoritesFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void a(TabLayout.Tab tab) {
        b(tab);
    }

    @Override
    public void b(TabLayout.Tab tab) {
        int tabPosition = tab.g();
        switch (tabPosition){
            case 0:
                if (FeatureFlags.isProgramTabEnabled()) {
                    if (fragment.recyclerView.getAdapter() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                        HashMap<AppointmentType, ConfigItem> items = fragment.exposition.getConfig(fragment.context).getTypes();

                        CharSequence[] choices = new CharSequence[]{
                                items.get(AppointmentType.PROGRAMS).getTitle(Language.current(fragment.context), fragment.context),
                                items.get(AppointmentType.PROGRAMS_4).getTitle(Language.current(fragment.context), fragment.context),
                                items.get(AppointmentType.PROGRAMS_2).getTitle(Language.current(fragment.context), fragment.context)
                        };
                        builder.setItems(choices, (dialog, which) -> {
                            switch (which) {
                                case 0: {
                                    fragment.programFilter = 0;
                                    tab.s(0);
                                    tab.t(items.get(AppointmentType.PROGRAMS).getTitle(Language.current(fragment.context), fragment.context));
                                    break;
                                }
                                case 1: {
                                    fragment.programFilter = 4;
                                    tab.s(4);
                                    tab.t(items.get(AppointmentType.PROGRAMS_4).getTitle(Language.current(fragment.context), fragment.context));
                                    break;
                                }
                                case 2: {
                                    fragment.programFilter = 2;
                                    tab.s(2);
                                    tab.t(items.get(AppointmentType.PROGRAMS_2).getTitle(Language.current(fragment.context), fragment.context));
                                    break;
                                }
                            }
                            fragment.loadExhibitors();
                        });
                        if (fragment.dialog != null) {
                            fragment.dialog.dismiss();
                        }
                        fragment.dialog = builder.a();
                        fragment.dialog.show();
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
    public void c(TabLayout.Tab tab) {

    }
}
