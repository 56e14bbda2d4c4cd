package app.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.ItemDetailsActivity;
import com.dranomex.cemat_russia.ItemAdapter;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ItemDao;
import app.db2.ParticipantDetails;

import app.expo.screens.TrackedFragment2;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.main.MainFragmentInterface;

/**
 * Fragment that renders the list of items for a selected expo.
 *
 * Responsibilities:
 * - Bind to an expo via bundle arg `expoId`
 * - Build and host an {@link ItemAdapter} in a RecyclerView
 * - Filter list based on search text
 * - Open {@link ItemDetailsActivity} on item clicks
 */
public class ExpoListFragment extends TrackedFragment2 {

    /**
     * Cleared in onDetach together with listener.
     */
    private Context context;

    private MainFragmentInterface listener; //Interface

    /**
     * Set in onAttach with the host's API key; loadExpo and populateList read the database through
     * it.
     */
    private DatabaseManager dataRepository;  //Dao class
    /**
     * Created in populateList; filterList reuses it with the same expoId.
     */
    private ItemDao listLoader; //Data loader

    private RecyclerView recyclerView;
    private ConstraintLayout emptyView;  //Shown when the list is empty

    private ItemAdapter adapter; //List manager
    /**
     * Supplies the expo name for the adapter; when null, the name passed is empty.
     */
    private ExpoConfig detailsLoader; //Selected expo

    private View rootView;
    /**
     * Copied from the arguments in populateList; filterList queries with this value.
     */
    private long expoId;

    /**
     * Create a new fragment for a specific expo.
     *
     * @param expoId numeric expo id; passed as {@code expoId} argument
     * @return a configured {@link ExpoListFragment}
     */
    public static ExpoListFragment newInstance(long expoId) {
        Bundle arguments = new Bundle();
        arguments.putLong("expoId", expoId);

        ExpoListFragment fragment = new ExpoListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /** Bind RecyclerView layout manager and wire click handling. */
    private void populateList(){
        // Set before the argument check, so the list has a layout manager even when no arguments
        // exist.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        AppPrefs prefs = AppPrefs.getInstance(context);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // getLong returns 0 if the key is absent.
        this.expoId = args.getLong("expoId");

        String localeId = AppPrefs.getInstance(context).getDesiredLanguage();
        this.listLoader = new ItemDao(this.dataRepository.getDatabase(), localeId);

        // Same query arguments as filterList, except the search text, which is empty here.
        ArrayList<ParticipantDetails> items = this.listLoader.findItems(
                false, "",
                0,0,false,
                0, 0, this.expoId);

        String nameString = "";
        if (this.detailsLoader!=null) {
            nameString = this.detailsLoader.localizeName(prefs);
        }

        final ExpoListFragment fragment = this;
        this.adapter = new ItemAdapter(context, items, nameString,  idx -> {
            Intent intent = new Intent(fragment.context, ItemDetailsActivity.class);

            // Pass the item ID to the details screen
            long objectId = ((ParticipantDetails) fragment.adapter.getItems().get(idx)).getId();

            intent.putExtra("itemId", objectId);
            // The toolbar is hidden before the details activity starts.
            listener.setToolbarVisible(false);
            fragment.context.startActivity(intent);
        });

        this.recyclerView.setAdapter(this.adapter);

        // The empty view is only toggled on load; filterList leaves it as it is.
        if (this.adapter.getItemCount()==0) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        else{
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Start loading
        loadExpo();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        try {
            //Check if the activity implements the interface
            this.listener = (MainFragmentInterface) context;
            String apiKey = this.listener.getDatabaseName();

            this.dataRepository= DatabaseManager.getInstance(context, apiKey);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedState) {
        // The root view is reused, but the view lookups are repeated on each call.
        if (this.rootView==null) {
            this.rootView = inflater.inflate(R.layout.expo_list_actions, parent, false);
        }
        this.recyclerView = this.rootView.findViewById(R.id.items_list);
        this.emptyView = this.rootView.findViewById(R.id.empty_group);
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.context = null;
        this.listener = null;
    }

    /** Load selected expo and repopulate list. */
    public void loadExpo() {
        // Any failure is logged and the list keeps its previous contents.
        try {
            Bundle args=getArguments();
            if (args==null) return;

            long expoId = args.getLong("expoId");

            String localeRef = AppPrefs.getInstance(context).getDesiredLanguage();
            ExpositionDao expoDao = new ExpositionDao(this.dataRepository.getDatabase(), localeRef);
            this.detailsLoader = expoDao.getById(expoId);

            populateList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Apply a text filter to the list.
     * No-op when the adapter is not ready.
     */
    public void filterList (String queryStr) {
        if (!isAdded()) {return;}

        try {
            // If populateList has not run, listLoader is null and the exception is caught and
            // logged below.
            ArrayList<ParticipantDetails> items = this.listLoader.findItems(
                    false, queryStr,
                    0, 0, false,
                    0, 0, this.expoId);

            if (this.adapter != null) {
                // Replaces all items and redraws the whole list.
                this.adapter.setItems(items);
                this.adapter.notifyDataSetChanged();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /** Re-bind items from storage. */
    public void refresh () {
        if (!isAdded()) {return;}

        // Rebuilds a new adapter from storage instead of updating the existing one.
        loadExpo();
    }
}
