/*
 * Lists the items of one exhibition, chosen by the "expoId" long extra, and finishes when that
 * exhibition is not found. setupList loads the items through ItemDao, binds them to an
 * ItemAdapter, and shows the empty view when there are none. Tapping a row opens
 * ItemDetailsActivity with that item's id.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ItemDao;
import app.db2.ParticipantDetails;

import java.util.ArrayList;

public class ItemsActivity extends BaseActivity {
    private ExpoConfig expo;
    private ConstraintLayout emptyView;
    private RecyclerView itemsView;
    private ItemAdapter adapter;
    private DatabaseManager dataSession;

    private void setupList() {
        this.itemsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The list holds the loaded exhibition's items.
        ArrayList<ParticipantDetails> items = new ItemDao(this.dataSession.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()).findItems(false, "", 0, 0, false, 0, 0, this.expo.getId());
        // The click handler reads the item from the adapter's own list at the tapped position, so
        // its id matches the row shown.
        ItemAdapter itemsAdapter = new ItemAdapter(this, items, this.expo.localizeName(AppPrefs.getInstance(this)), index -> {
            Intent intent = new Intent(this, ItemDetailsActivity.class);
            intent.putExtra("itemId", ((ParticipantDetails) this.adapter.getItems().get(index)).getId());
            startActivity(intent);
        });
        this.adapter = itemsAdapter;
        this.itemsView.setAdapter(itemsAdapter);
        // Visibility 8 is View.GONE and 0 is View.VISIBLE; the empty view shows only when the list
        // has no rows.
        if (this.adapter.getItemCount() != 0) {
            this.emptyView.setVisibility(8);
        } else {
            this.emptyView.setVisibility(0);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.screenName = "Items";
        setContentView(R.layout.activity_items);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.itemsView = (RecyclerView) findViewById(R.id.itemsView);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The database must be open before the exhibition lookup and setupList, which both read
        // from it.
        this.dataSession = DatabaseManager.getInstance(this, this.apiClient.getUserGuid());
        Intent intent = getIntent();
        long longExtra = intent != null ? intent.getLongExtra("expoId", -1L) : -1L;
        ExpoConfig byId = new ExpositionDao(this.dataSession.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()).getById(longExtra);
        this.expo = byId;
        // A missing extra gives id -1, and then no exhibition is found and the activity closes.
        if (byId == null) {
            finish();
            return;
        }
        setTitle(byId.localizeName(AppPrefs.getInstance(this)));
        // The empty view is bound before setupList runs, because setupList sets its visibility.
        this.emptyView = (ConstraintLayout) findViewById(R.id.emptyView);
        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cust_newsfeed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return true;
    }
}
