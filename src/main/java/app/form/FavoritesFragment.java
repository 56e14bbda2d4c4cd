/*
 * Shows the user's favourites for one exposition on three tabs that share one RecyclerView:
 * program sessions on tab 0, companies on tab 1 and materials on tab 2, each with its own adapter
 * that is swapped in when the tab changes. onAttach sets context, mainCallbacks and database.
 * onViewCreated loads the exposition from the arguments and calls reloadData, which builds or
 * refills all three adapters. The listener classes read and write the package-private fields
 * directly. The options menu exports the current tab by opening a link signed with a hash of the
 * user and exposition ids.
 */
package app.form;

import app.main.MainFragmentInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.ItemAdapter;
import com.dranomex.cemat_russia.ItemDetailsActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.db2.CompanyDao;
import app.db2.DirectoryDao;
import app.db2.EventCard;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpoProgramDao;
import app.db2.ExpositionDao;
import app.db2.ItemDao;
import app.db2.ParticipantDetails;
import app.db2.Session;
import app.expo.screens.ExhibitorDetailsDialog;
import app.expo.screens.TrackedFragment2;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import utils.DateUtils2;

import app.config.FeatureFlags;

import logging.Logger;

public class FavoritesFragment extends TrackedFragment2 {
	
	/**
	 * Holds the latest AlertDialog shown by the fragment or its listeners; it is replaced each
	 * time and dismissed on pause.
	 */
	AlertDialog dialog;
    private View rootView;
	private TabLayout tabLayout;
	private View emptyView;
	private TextView emptyText;
	DatabaseManager database;
	MainFragmentInterface mainCallbacks;
	Context context;
	MenuItem exportMenuItem;
	private ExhibitorDetailsDialog dialogFragment;
	ProgramItemAdapter exhibitorAdapter;
	ListingAdapter companyAdapter;
	ItemAdapter itemAdapter;
	RecyclerView recyclerView;
	ExpoConfig exposition;
	/**
	 * Program type filter for tab 0; 0 by default, and TabChangeListener sets it to 0, 4 or 2.
	 */
	int programFilter = 0;

	/**
	 * Each dialog is dismissed if present; only the fragment dialog's dismiss is wrapped in try.
	 */
	private void dismissDialogs(){
		if (dialogFragment != null){
			try {
				dialogFragment.dismiss();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		if (dialog != null){
			dialog.dismiss();
		}
	}
	
	/**
	 * Opens the materials export in a viewer through ACTION_VIEW, or shows the lock message when
	 * the activity is locked. The cdr is a 16-character slice of Logger.hash over the user id, a
	 * fixed word and the exposition id. Each export uses its own word and slice (3–19 here, 1–17
	 * for program, 2–18 for stands). A host that is not MainActivity throws, and the error is
	 * printed.
	 */
	private void exportFavoriteMaterials(){
		try {
			MainActivity activity = (MainActivity) getActivity();
			if (activity.isLocked()){
				activity.showLockMessage();
				return;
			}
			long userId = activity.getSession().getUserId();
			// request signature built from the user and exposition ids
			String cdr = Logger.hash(userId + "favormat" + exposition.getId()).substring(3, 19);
			try {
				Uri taurl = Uri.parse("https://api.fair-guide.example/cronevents/export_favorite_materials.php?expo_id=" + exposition.getId() + "&user_id=" + userId
						+ "&cdr=" + cdr + "&lang=" + app.format.AppPrefs.getInstance(context).getDesiredLanguage());
				startActivity(new Intent(Intent.ACTION_VIEW, taurl));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the materials export, with its own hash word, slice and export path.
	 */
	private void exportFavoriteProgram(){
		try {
			MainActivity activity = (MainActivity) getActivity();
			if (activity.isLocked()){
				activity.showLockMessage();
				return;
			}
			long userId = activity.getSession().getUserId();
			String cdr = Logger.hash(userId + "expfavorprog" + exposition.getId()).substring(1, 17);
			try {
				Uri taurl = Uri.parse("https://api.fair-guide.example/cronevents/export_favorite_program.php?expo_id=" + exposition.getId() + "&user_id=" + userId
						+ "&cdr=" + cdr + "&lang=" + app.format.AppPrefs.getInstance(context).getDesiredLanguage());
				startActivity(new Intent(Intent.ACTION_VIEW, taurl));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same flow again for stands, with its own hash word and the 2–18 slice.
	 */
	private void exportFavoriteStands(){
		try {
			MainActivity activity = (MainActivity) getActivity();
			if (activity.isLocked()){
				activity.showLockMessage();
				return;
			}
			long userId = activity.getSession().getUserId();
			String cdr = Logger.hash(userId + "favorstends" + exposition.getId()).substring(2, 18);
			try {
				Uri taurl = Uri.parse("https://api.fair-guide.example/cronevents/export_favorite_stends.php?expo_id=" + exposition.getId() + "&user_id=" + userId
						+ "&cdr=" + cdr + "&lang=" + app.format.AppPrefs.getInstance(context).getDesiredLanguage());
				startActivity(new Intent(Intent.ACTION_VIEW, taurl));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static FavoritesFragment newInstance(long expositionId){
		Bundle args = new Bundle();
		// onViewCreated reads this id back; without arguments the fragment loads nothing.
		args.putLong("expositionId", expositionId);
		FavoritesFragment fragment = new FavoritesFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Loads the favourite sessions, filtered by programFilter when the program tab is enabled,
	 * attaches the session adapter and updates the empty state. exhibitorAdapter must already
	 * exist, so reloadData has to run first. reloadData filters by the tab's tag instead, and
	 * TabChangeListener sets the tag and this field together so the two agree.
	 */
	final void loadExhibitors(){
		AppPrefs prefs = AppPrefs.getInstance(context);
		ExpoProgramDao dao = new ExpoProgramDao(database.getDatabase(), prefs.getDesiredLanguage());
		ArrayList<Session> items;
		if (FeatureFlags.isProgramTabEnabled()) {
			items = dao.getFavoriteByExpoAndType(prefs, exposition.getId(), programFilter);
		} else {
			items = dao.getFavoriteByExposition(prefs, exposition.getId());
		}
		exhibitorAdapter.setVisibleItems(items);
		exhibitorAdapter.notifyDataSetChanged();
		recyclerView.setAdapter(exhibitorAdapter);
		updateEmptyState();
	}
	
	/**
	 * Emptiness is judged by whichever adapter is attached and the message by the selected tab, so
	 * the adapter must be swapped before this is called. With no tab selected (-1), the empty view
	 * is left as it is. Errors, such as calls before the views exist, are printed.
	 */
	final void updateEmptyState(){
		try {
			if (recyclerView.getAdapter() != null) {
				if (tabLayout.getSelectedTabPosition() == 0){
					if (recyclerView.getAdapter().getItemCount() == 0){
						emptyText.setText(context.getResources().getString(R.string.no_favorite_exhibitors));
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else if (tabLayout.getSelectedTabPosition() == 1){
					if (recyclerView.getAdapter().getItemCount() == 0){
						emptyText.setText(context.getResources().getString(R.string.no_favorite_stands));
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else if (tabLayout.getSelectedTabPosition() == 2){
					if (recyclerView.getAdapter().getItemCount() == 0){
						emptyText.setText(context.getResources().getString(R.string.no_favorite_materials));
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides tab 2 when the flag says so, and hides tab 0 when the exposition has no published
	 * program. The first call builds the three adapters; later calls refill their lists in place,
	 * so the attached adapter stays the same object. Nothing is attached or notified here; callers
	 * do that. An exception stops the rest, so the later lists keep their old contents.
	 */
	final void reloadData(){
		try {
			ExpoProgramDao programDao = new ExpoProgramDao(database.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
			if (FeatureFlags.isTabHidden()){
				try {
					tabLayout.getTabAt(2).view.setVisibility(View.GONE);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			if (!programDao.hasPublished(exposition.getId())){
				try {
					tabLayout.getTabAt(0).view.setVisibility(View.GONE);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			AppPrefs prefs = AppPrefs.getInstance(context);
			ExhibitorDao exhibitorDao = new ExhibitorDao(database.getDatabase(), prefs.getDesiredLanguage());
			CompanyDao companyDao = new CompanyDao(database.getDatabase(), prefs.getDesiredLanguage());
			ItemDao itemDao = new ItemDao(database.getDatabase(), prefs.getDesiredLanguage());
			// A new layout manager is set on every reload.
			recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		
			ArrayList<Exhibitor> companies = exhibitorDao.getFavoritesByExposition(exposition.getId());
			// Favourites sort first, then titles ignoring case; for example, favourite B comes
			// before non-favourite A, and favourites "beta" and "Alpha" sort as "Alpha", "beta".
			// An exception in the comparison counts the pair as equal.
			Collections.sort(companies, (company1, company2) -> {
				try {
					if (company1.getCompanyInfo().isFavorite(exposition.getId()) && !company2.getCompanyInfo().isFavorite(exposition.getId())) {
						return -1;
					} else if (!company1.getCompanyInfo().isFavorite(exposition.getId()) && company2.getCompanyInfo().isFavorite(exposition.getId())) {
						return 1;
					}
					return company1.getCompanyInfo().getDisplayTitle(prefs).compareToIgnoreCase(company2.getCompanyInfo().getDisplayTitle(prefs));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					return 0;
				}
			});
			if (companyAdapter == null) {
				// CompanyListener handles this adapter's clicks and toggles.
				companyAdapter = new ListingAdapter(context, companies, new ArrayList<>(), null, new CompanyListener(this));
			} else {
				companyAdapter.getVisibleCards().clear();
				companyAdapter.getVisibleCards().addAll(companies);
			}
			ArrayList<Session> items;
			if (FeatureFlags.isProgramTabEnabled()){
				TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
				// the selected tab's tag holds the program type filter
				long filter = 0;
				if (tab != null && tab.getTag() != null){
					filter = (long) tab.getTag();
				}
				items = programDao.getFavoriteByExpoAndType(prefs, exposition.getId(), filter);
			} else {
				items = programDao.getFavoriteByExposition(prefs, exposition.getId());
			}
			if (exhibitorAdapter == null) {
				DirectoryDao categoryDao = new DirectoryDao(database.getDatabase(), prefs.getDesiredLanguage());
		        // The category map for the exposition's program rubric is built only once,
		        // together with the adapter.
		        LinkedHashMap categories = categoryDao.getChildrenMap(exposition.getRubrProgram(), "_id");
				
				exhibitorAdapter = new ProgramItemAdapter(context, items, null, new ExhibitorListener(this, programDao, prefs), true, exposition.isHallMenuVisible(context, 0), categories);
				// Details are hidden in the list when the exposition hides speakers.
				exhibitorAdapter.setHideDetails(exposition.isSpeakersHidden(context));
			} else {
				exhibitorAdapter.getVisibleItems().clear();
				exhibitorAdapter.getVisibleItems().addAll(items);
			}
			
			// The materials are loaded with an empty query; applySearch makes the same call with
			// the search text.
			ArrayList<ParticipantDetails> materials = itemDao.findItems(false, "", 0, 0, false, 0, 0, exposition.getId());
			if (itemAdapter == null){
				itemAdapter = new ItemAdapter(context, materials, exposition.localizeName(prefs), position -> {
					Intent itemIntent = new Intent(context, ItemDetailsActivity.class);
					// A click opens ItemDetailsActivity for the item at that position in the
					// adapter's items.
					itemIntent.putExtra("itemId", ((ParticipantDetails) itemAdapter.getItems().get(position)).getId());
					context.startActivity(itemIntent);
				});
			} else {
				itemAdapter.getItems().clear();
				itemAdapter.getItems().addAll(materials);
			}
			
			try {
				// Tab 1 takes its label from the exposition's interface strings; on failure the
				// old label stays.
				tabLayout.getTabAt(1).setText(exposition.getConfig(context)
								  .getInterfaceStrings().get(AppointmentType.EXHIBITORS).get(Language.fromContext(context), context));
			} catch (Exception ex){
				ex.printStackTrace();
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int i, Intent intent) {
		super.onActivityResult(requestCode, i, intent);
		// Only this request and result pair is handled. Missing extras default to -1 and are
		// skipped, and the favourite is applied only when the row's id matches. Unlike
		// CompanyInfoCallback, this looks the row up in getCards.
		if (requestCode == 900 && i == 901) {
			try {
				int companyPos = intent.getIntExtra("company_position", -1);
				boolean favorite = intent.getBooleanExtra("is_favorite", false);
				long eventId = intent.getLongExtra("company_id", -1);
				if (companyPos >= 0 && eventId >= 0) {
					EventCard companyInfo = ((Exhibitor) companyAdapter.getCards().get(companyPos)).getCompanyInfo();
					if (companyInfo.getEventId() == eventId){
						companyInfo.setFavorite(exposition.getId(), favorite);
						companyAdapter.notifyItemChanged(companyPos);
					}
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		// The host must implement MainFragmentInterface, or a ClassCastException with that message
		// is thrown. The database is opened by the name the host supplies.
		super.onAttach(context);
		this.context = context;
		Logger.log("FavoritesFragment", "onAttach");
		try {
			mainCallbacks = (MainFragmentInterface) this.context;
			database = DatabaseManager.getInstance(this.context, mainCallbacks.getDatabaseName());
		} catch (ClassCastException castException) {
			throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
		}
	}

	/**
	 * Ignored while the fragment is not visible. Tabs 0 and 1 filter inside their adapters; tab 2
	 * queries the database again with the text and replaces the item list.
	 */
	public void applySearch(String searchText){
		try {
			if (isVisible()) {
				switch (tabLayout.getSelectedTabPosition()) {
					case 0:
						if (exhibitorAdapter != null) {
							exhibitorAdapter.setSearchQuery(searchText);
						}
						break;
					case 1:
						if (companyAdapter != null) {
							companyAdapter.setQuery(searchText);
						}
						break;
					case 2:
						try {
							ItemDao itemDao = new ItemDao(
									database.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()
							);
							ArrayList<ParticipantDetails> items = itemDao.findItems(false, searchText, 0, 0, false, 0, 0, exposition.getId());
							if (itemAdapter != null) {
								itemAdapter.setItems(items);
								itemAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Skipped when the fragment is not added; otherwise reloads, then redraws whatever adapter is
	 * attached.
	 */
	public void refresh() {
		if (!isAdded()) {
			return;
		}
		reloadData();
		try {
			recyclerView.getAdapter().notifyDataSetChanged();
			updateEmptyState();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.fragment_favorites, menu);
		exportMenuItem = menu.findItem(R.id.menu_export);
		// The export item shows only once the tab layout exists, and a click exports the current
		// tab.
		if (tabLayout != null){
			exportMenuItem.setVisible(true);
		} else {
			exportMenuItem.setVisible(false);
		}
		
		exportMenuItem.setOnMenuItemClickListener(menuItem -> {
			switch (tabLayout.getSelectedTabPosition()){
				case 0: exportFavoriteProgram(); break;
				case 1: exportFavoriteStands(); break;
				case 2: exportFavoriteMaterials(); break;
			}
			return false;
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached, so later calls reuse the same views; the setup steps below run
		// on each call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
		}
		emptyView = rootView.findViewById(R.id.emptyView);
		emptyText = rootView.findViewById(R.id.emptyText);
		recyclerView = rootView.findViewById(R.id.rv_favorite_exhibitors_list);
		tabLayout = rootView.findViewById(R.id.tl_program_tabs);

		if (FeatureFlags.isTablet()) {
			// On tablets the tab bar gets a 20dp top margin, converted to pixels for the display.
			Float px20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
			((ConstraintLayout.LayoutParams) tabLayout.getLayoutParams()).topMargin = px20.intValue();
		}

		try {
			// The tab strip's inner LinearLayout gets 1px gray dividers between tabs; a failure is
			// printed and the tabs stay plain.
			View tabLayoutView = tabLayout.getChildAt(0);
			if (tabLayoutView instanceof LinearLayout) {
				((LinearLayout) tabLayoutView).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(getResources().getColor(R.color.gray_line));
				drawable.setSize(1, 1);
				((LinearLayout) tabLayoutView).setDividerPadding(20);
				((LinearLayout) tabLayoutView).setDividerDrawable(drawable);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// The count check stops a cached view that has already lost tab 2 from losing another tab.
		if (FeatureFlags.isTabLimited() && tabLayout.getTabCount() > 2) {
			tabLayout.removeTabAt(2);
		}

		tabLayout.addOnTabSelectedListener(new TabChangeListener(this));

		
		// The decoration is added only once, because the cached recycler view keeps it across view
		// recreations.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					int position = parent.getChildAdapterPosition(view);
				
		            DateUtils2.update(context);
					
					if (parent.getAdapter() == null){
					    return;
					}
				    int count = parent.getAdapter().getItemCount();
					
				    int topHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
				    // Both gaps are 10dp, so every row, including the last, gets the same space
				    // below; at a density of 2.0 that is 20px, with top, left and right set to 0.
				    int bottomHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
					
				    outRect.top = 0;
					if (position < count - 1) {
						outRect.bottom = topHeight;
					} else {
						outRect.bottom = bottomHeight;
					}
					outRect.right = 0;
					outRect.left = 0;
				}
			});
		}
		
		
		
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Logger.log("FavoritesFragment", "onDetach");
		// Context and callbacks are cleared, so code that runs after detach finds null.
		context = null;
		mainCallbacks = null;
	}
	
	@Override
	public void onPause() {
		// Open dialogs are dismissed before the fragment pauses.
		dismissDialogs();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (tabLayout != null) {
				// Tab 0 reloads sessions directly. Other tabs are selected again, which
				// TabChangeListener handles as a new selection and uses to reattach the matching
				// adapter.
				if (tabLayout.getSelectedTabPosition() == 0) {
					loadExhibitors();
				} else {
					tabLayout.selectTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		updateEmptyState();
		mainCallbacks.setCurrentMenuItem(AppointmentType.FAVORITES);
		final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		AppConfig config = mainCallbacks.getAppConfig(); 
		// The title comes from the app config when there is one; otherwise a fixed string is used.
		if (config != null){
			actionBar.setTitle(config.getInterfaceStrings()
							  .get(AppointmentType.FAVORITES)
							  .get(Language.fromContext(context), context));
		} else {
			actionBar.setTitle(getResources().getString(R.string.nav_favorite_companies));
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		if (mainCallbacks != null) {
			mainCallbacks.setNavigationVisible(true);
		}
	}

	
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
    }
	
    @Override
    public void onViewCreated(View view, Bundle b) {
		super.onViewCreated(view, b);
		Logger.log("FavoritesFragment", "onActivityCreated");
		setHasOptionsMenu(true);
		Bundle arguments = getArguments();
		// Without arguments the fragment stops here and exposition stays null.
		if (arguments == null) {
			return;
		}
		long fromMenuId = arguments.getLong("expositionId");
		ExpositionDao expositionDao = new ExpositionDao(database.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
		exposition = expositionDao.getById(fromMenuId);
		// The tab 0 label follows programFilter; values 0 to 5 each map to a program string, and
		// any other value leaves an empty label.
		if (FeatureFlags.isProgramTabEnabled()) {
			HashMap<AppointmentType, ConfigItem> items = exposition.getConfig(context).getInterfaceStrings();
			String title = "";
			switch (programFilter) {
				case 0: title = items.get(AppointmentType.PROGRAMS).get(Language.fromContext(context), context); break;
				case 1: title = items.get(AppointmentType.PROGRAMS_1).get(Language.fromContext(context), context); break;
				case 2: title = items.get(AppointmentType.PROGRAMS_2).get(Language.fromContext(context), context); break;
				case 3: title = items.get(AppointmentType.PROGRAMS_3).get(Language.fromContext(context), context); break;
				case 4: title = items.get(AppointmentType.PROGRAMS_4).get(Language.fromContext(context), context); break;
				case 5: title = items.get(AppointmentType.PROGRAMS_5).get(Language.fromContext(context), context); break;
			}
			tabLayout.getTabAt(0).setText(title);
		}
		reloadData();
		// On first load no adapter is attached, so tab 0 is selected and the session adapter is
		// attached; later the attached adapter is only redrawn.
		if (recyclerView.getAdapter() == null){
			tabLayout.getTabAt(0).select();
			recyclerView.setAdapter(exhibitorAdapter);
			updateEmptyState();
		} else {
			recyclerView.getAdapter().notifyDataSetChanged();
		}
		sessionKey = AppointmentType.FAVORITES.name();
		fromId = exposition.getId();
    }
	
		
}
