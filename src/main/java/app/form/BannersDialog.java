/*
 * Shows banner images from the local database in a full-height bottom sheet, laid out in a
 * two-column grid where some banners span both columns, and opens a banner's link on tap.
 * newInstance stores the exposition id in the arguments, onAttach resolves the callback and the
 * database manager, and onViewCreated loads the exposition and then calls setupBanners.
 * setupBanners builds the adapter, the span rules and the margin table. onCreateDialog stretches
 * the sheet to the screen height minus the status bar once the dialog is shown. setupBanners fills
 * positionSides and the item decoration reads it, so both must agree on adapter positions.
 */
package app.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import adapters.BannerAdapter;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expo.screens.TrackedBottomSheetFragment;

import com.dranomex.cemat_russia.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.db2.CompanyDao;
import app.db2.EventCard;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ImageDao;
import app.db2.MediaFile;
import app.db2.RubricatorDao;

import java.util.ArrayList;
import java.util.HashMap;

import app.format.AppPrefs;
import app.format.DatabaseManager;

public class BannersDialog extends TrackedBottomSheetFragment {
	private Context context;
	private View rootView;
	private ExpoConfig exposition;
	private DatabaseManager activityBridge;
	private AppPrefs appSettings;
	private RouteSheet.RouteListener callback;

	private BannerAdapter bannerAdapter;
	private ImageButton closeButton;
	private RecyclerView bannerList;

	/**
	 * Maps adapter position to margin side: 0 for full width, +1 for a gap on the right, -1 for a
	 * gap on the left. Entries are only ever put, so each setup overwrites the keys of the current
	 * positions.
	 */
	HashMap<Integer, Integer> positionSides = new HashMap<>();

	/**
	 * Uses the value in hallId, the language preference, as the DAO key for every query here. It
	 * loads the exposition's exhibitor categories, reads the type 12 and 13 banners, and wires the
	 * adapter, grid span lookup and margin decoration onto bannerList. It needs context and
	 * activityBridge from onAttach, and bannerList and exposition from onViewCreated.
	 */
	private void setupBanners() {
		AppPrefs appSettings = AppPrefs.getInstance(context);
		String hallId = appSettings.getDesiredLanguage();

		// выбрать рубрики залов и стендов
		ExhibitorDao exhibitorDao = new ExhibitorDao(activityBridge.getDatabase(), hallId);

		CompanyDao companyDao = new CompanyDao(activityBridge.getDatabase(), hallId);
		ArrayList<EventCard> companies = new ArrayList<>();

		RubricatorDao rubricatorDao = new RubricatorDao(activityBridge.getDatabase(), hallId);
		HashMap rubrics = rubricatorDao.getBundleByExpo(exposition.getId()).getRubricatorsByDirectory();

		exhibitorDao.loadWithCategories(exposition.getId(), rubrics, exposition.getHiddenCompanyIds(context));

		// setup banner list with grid layout
		bannerList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		final GridLayoutManager glm = new GridLayoutManager(context, 2);

		// запросим список баннеров
		ImageDao imageDao = new ImageDao(activityBridge.getDatabase(), hallId);
		ArrayList<MediaFile> banners = imageDao.listType12Or13();

		// Screen width in pixels, read from the activity's default display.
		DisplayMetrics dm = new DisplayMetrics();
		requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Column width is the screen width minus 30 dp of side padding, divided by the constant
		// and rounded up. Example: a 1080 px screen at 480 dpi gives dpToPx(30) = 90, so ceil(990
		// / 2.692307692307692) = ceil(367.7) = 368 px.
		int columnWidth = (int)Math.ceil((dm.widthPixels - Math.round(dpToPx(15 * 2, context)))
				/ 2.692307692307692);

		// Tapping a banner opens its goto link with an ACTION_VIEW intent. Any exception, such as
		// having no app that can handle the link, is only printed.
		bannerAdapter = new BannerAdapter(context, columnWidth, banners, position -> {
			try {
				MediaFile banner = bannerAdapter.getItem(position);
				Uri uri = Uri.parse(banner.getGotoLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		// Type 12 banners take both grid columns and every other type takes one, matching the
		// index steps in the loop below.
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (bannerAdapter.getItem(position).getTypeId() == 12)
					return 2;
				else
					return 1;
			}
		});
		// index counts filled grid cells, so each single-column banner knows whether it sits in
		// the left or the right cell. Example: types 12,13,13,13 give position 0→0 (index 2), 1→+1
		// (index 3), 2→-1 (index 4), 3→+1.
		int index = 0, position = 0;
		for (MediaFile image : banners) {
			if (image.getTypeId() == 12) {
				// full width
				positionSides.put(position, 0);
				index = index + 2;
			} else {
				if (index % 2 == 0)
					positionSides.put(position, +1); // margin on the right
				else
					positionSides.put(position, -1); // margin on the left
				index++;
			}
			position++;
		}

		bannerList.setLayoutManager(glm);
		bannerList.setAdapter(bannerAdapter);
		// The guard stops a second setup on the same cached list from adding another decoration,
		// which would double the margins.
		if (bannerList.getItemDecorationCount() == 0)
			bannerList.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
										   RecyclerView.State state) {
					// A view not bound to an adapter item gives NO_POSITION (-1). That key is
					// absent from positionSides, so the method returns early.
					int position = parent.getChildAdapterPosition(view);
					if (parent.getAdapter() == null)
						return;
					// add margins
					DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
					// 5 dp converted to whole pixels, used both as the gap between the columns and
					// as the space below every banner.
					int px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics)).intValue();
					if (!positionSides.containsKey(position))
						return;
					boolean fullWidth = positionSides.get(position) == 0;
					boolean right = false;
					boolean left = false;
					if (!fullWidth) {
						right = positionSides.get(position) == 1;
						left = positionSides.get(position) == -1;
					}
					// Only the inner side of a half-width banner gets the gap, so two neighbours
					// are 5 dp apart with no outer margin. Full-width banners get bottom spacing
					// only.
					outRect.top = 0;
					outRect.left = left ? px : 0;
					outRect.right = right ? px : 0;
					outRect.bottom = px;
				}
			});
	}

	/**
	 * Converts dp to pixels as dp × densityDpi / 160; for example, 30 dp at 320 dpi is 60 px.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	// get fragment height [pixels]
	private int getSheetHeight() {
		// Starts from a 25 dp estimate of the status bar. When it can be measured, the estimate is
		// replaced by the distance between the top of the content view and the top of the visible
		// display frame, and the result is subtracted from the display height. Any failure in the
		// outer block returns 100 px.
		try {
			// note: status bar height
			int statusBarHeight = Math.round(25 * context.getResources().getDisplayMetrics().density);
			try {
				Rect rectangle = new Rect();
				Window window = ((Activity) getActivity()).getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				int statusBarHeight1 = rectangle.top;

				int contentViewTop =
						window.findViewById(android.R.id.content).getTop();

				statusBarHeight = contentViewTop - statusBarHeight1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// abs keeps the subtracted height non-negative whichever of the two tops is larger.
			statusBarHeight = Math.abs(statusBarHeight);
			// status bar height, pixels

			int screenHeight;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;

			// height without status bar
			int servH = screenHeight - statusBarHeight;

			return (servH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 100; // default
	}

	private void loadBanners() {
		setupBanners();
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment BannersDialog.
	 */
	public static BannersDialog newInstance(long expoId, RouteSheet.RouteListener activity) {
		// onViewCreated reads back the id stored under "exposition_id", so the exposition is
		// restored from the fragment's arguments.
		Bundle bundle = new Bundle();
		bundle.putLong("exposition_id", expoId);

		BannersDialog fragment = new BannersDialog();
		fragment.setCallback(activity);
		fragment.setArguments(bundle);
		return fragment;
	}

	// stretch the sheet to the screen height
	private void resizeSheet(BottomSheetDialog dialog) {
		try {
			// design_bottom_sheet is the Material container inside BottomSheetDialog. If it is
			// missing, BottomSheetBehavior.from throws and the exception is only printed.
			FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
			BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

			// make dialog fullscreen
			ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
			int windowHeight = getSheetHeight();
			if (layoutParams != null)
				layoutParams.height = windowHeight;
			bottomSheet.setLayoutParams(layoutParams);
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// context is kept until onDetach clears it, and setupBanners and getSheetHeight depend on
		// it, so they work only while the fragment is attached.
		this.context = context;
		try {
			// Without a callback from newInstance or setCallback (e.g. after recreation), the
			// parent fragment, or else the attached context, is used as the callback.
			if (callback == null)
				callback = RouteSheet.hostOf(this, context);
			// The callback's map key picks the DatabaseManager instance that every DAO in this
			// sheet uses.
			activityBridge = DatabaseManager.getInstance(context, callback.getMapKey());
			appSettings = AppPrefs.getInstance(this.context);
		} catch (ClassCastException e) {
			throw new ClassCastException(this.context.toString()
					+ " must implement MainFragmentInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// rootView is inflated once and reused if the view is recreated, so onViewCreated finds
		// the same list and close button again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dialog_banners, container, false);
		}
		return rootView;
	}

	public void setCallback(RouteSheet.RouteListener callback) {
		this.callback = callback;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
		callback = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is reported as not consumed, which leaves it to the activity.
		switch (item.getItemId()) {
			case android.R.id.home:
				requireActivity();
				return false;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// screenName and objectId are inherited fields, set here to the tracked screen name and
		// the exposition id.
		screenName = "MapBanners";
		// With cancel turned off, back presses and outside taps don't dismiss the sheet, so the
		// close button is the way out.
		setCancelable(false);
		// allow vector drawables from resources
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		closeButton = view.findViewById(R.id.imbtnClose);
		bannerList = view.findViewById(R.id.banner_list);
		closeButton.setOnClickListener(v -> dismiss());

		// restore context and exposition
		Bundle arguments = getArguments();
		// The exposition is reloaded from the database in the current language each time the view
		// is created.
		if (arguments != null) {
			long expositionId = arguments.getLong("exposition_id");
			ExpositionDao expositionDao = new ExpositionDao(activityBridge.getDatabase(),
					AppPrefs.getInstance(context).getDesiredLanguage());
			exposition = expositionDao.getById(expositionId);
		}
		objectId = exposition.getId();

		// Must run after bannerList and exposition are set above.
		loadBanners();
	}

	@Override
	public int getTheme() {
		return R.style.NoModalFirst;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Sizing runs when the dialog is shown, after its sheet container has been created.
		dialog.setOnShowListener(dialog1 -> {
			BottomSheetDialog dialog2 = (BottomSheetDialog) dialog1;
			resizeSheet(dialog2);

			// выбрать контейнер листа снизу
			FrameLayout bottomSheet = dialog2.findViewById(R.id.design_bottom_sheet);
			BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.
					STATE_EXPANDED);

			// set the sheet height to the screen height
			bottomSheet.getLayoutParams().height = getSheetHeight();
			bottomSheet.requestLayout();
			rootView.requestLayout();
		});
		return dialog;
	}
}
