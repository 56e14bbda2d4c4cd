/*
 * Shows the FAQ entries of the type given by the "type_id" extra in a vertical list with dividers.
 * The entries are read from the user's local database once, in onCreate, through FaqDao with the
 * current language. The inner adapter reads that same list and picks the question and answer text
 * through the inherited prefs. The list does not change while the screen is open.
 */
package com.dranomex.cemat_russia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.db2.FaqDao;
import app.db2.LocalizedFields;
import app.format.DatabaseManager;

/**
 * Help: the downloaded FAQ entries of the "type_id" extra (with the shared type 0), question and
 * answer in the app's language, in their server order.
 */
public class HelpActivity extends BaseActivity {

    /**
     * Filled once in onCreate before the adapter is set, and read by FaqAdapter through the outer
     * instance.
     */
    private ArrayList<LocalizedFields> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views are
        // inflated with the manifest theme.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.main_menu_item_help);

        DatabaseManager db = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        // Without the extra, type 0 is requested.
        items = new FaqDao(db.getDatabase(), language).findByType(getIntent().getIntExtra("type_id", 0));

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new FaqAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView question;
            final TextView answer;

            Holder(View view) {
                super(view);
                question = view.findViewById(R.id.item_title);
                answer = view.findViewById(R.id.item_description);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated with the parent for layout parameters, but not attached to it.
            // The RecyclerView attaches it itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_faq, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            LocalizedFields item = items.get(position);
            // The third-language question is kept under "title" (FaqDao), not with the RU/EN pair.
            holder.question.setText(prefs.localize(item.getTitle(), item.getTitleEn(), item.getTitleLang3()));
            // The answer text is chosen by LocalizedFields from the same prefs that are used for
            // the question.
            holder.answer.setText(item.localizedShort(prefs));
        }

        @Override
        public int getItemCount() {
            // It has a fixed size, since items is never reloaded after onCreate.
            return items.size();
        }
    }
}
