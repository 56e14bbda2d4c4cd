/*
 * Lists the program items of one exposition and one program type, with filters by label, day and
 * hall, and lets the user mark items as favorites, which also sets reminder alarms and device
 * calendar events. onAttach stores the host context, its callback interface and a per-user
 * DatabaseManager. onActivityCreated reads the exposition id and type from the arguments, loads
 * the exposition and calls bindViews. bindViews loads and label-filters the items, builds the
 * adapter, the label button, the day tabs and the hall tabs. A day tab sets the adapter's day
 * filter and rebuilds the hall tabs, and a hall tab sets the adapter's hall filter. The static
 * setupAlarms schedules or cancels a DailyReceiver alarm and a calendar event for one item.
 */
package com.dranomex.cemat_russia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.broadcastReceivers.DailyReceiver;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.dialogs.ExpoProgramLabelsDialogFragment;
import com.dranomex.cemat_russia.dialogs.ExpoTourDialog;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Broadcast;
import com.dranomex.cemat_russia.providers.BroadcastProvider;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.ExpoProgramItemProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.FavComp;
import com.dranomex.cemat_russia.providers.FavCompProvider;
import com.dranomex.cemat_russia.providers.FavProgr;
import com.dranomex.cemat_russia.providers.FavProgramProvider;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host activity must implement ExpositionFragment.MainFragmentInterface, because onAttach
 * casts the context to it. onResume, onPause and the click handlers also cast getActivity() to
 * MainActivity.
 */
public class ExpoProgramFragment extends Fragment {
    private static final String LOG_TAG = "ExpoProgramFragment";

    /**
     * Used as the fragment argument key in newInstance and also as an intent extra key on the
     * DailyReceiver intents built in setupAlarms.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Program type, read into mTypeId. Values 0 to 5 choose the menu title in onResume, and 0, 1
     * and 3 also change how clicks, labels and favorites behave.
     */
    public static final String TYPE_ID = "typeId";
    /**
     * NOTIFICATION_TITLE, NOTIFICATION_DESCRIPTION, NOTIFICATION_WHEN and EXPOSITION_PROGRAM_ID
     * are extra keys that setupAlarms puts on the intent it hands to DailyReceiver through
     * AlarmManager.
     */
    public static final String NOTIFICATION_TITLE = "notificationTitle";
    public static final String NOTIFICATION_DESCRIPTION = "notificationDesc";
    public static final String NOTIFICATION_WHEN = "notificationWhen";
    public static final String EXPOSITION_PROGRAM_ID = "expoProgramId";
    /**
     * Obtained in onAttach for the current user's GUID, so every provider built in this class
     * reads and writes that user's database.
     */
    private DatabaseManager mDatabaseManager;
    private Context mContext;
    /**
     * Set in onAttach and cleared in onDetach, so the click callbacks that use it only work while
     * the fragment is attached.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private RecyclerView mRecyclerView;
    private ConstraintLayout mEmptyView;
    private TabLayout mDateTabLayout;
    private TabLayout mHallTabLayout;
    /**
     * Loaded in onActivityCreated from the exposition id argument. It stays null if the arguments
     * are missing, and onPause, bindViews and bindHallLayoutTabLayout all dereference it.
     */
    private Exposition mExposition;
    private int mTypeId;
    /**
     * Kept across onCreateView calls, so the layout is inflated once and the tabs, adapter and
     * item decoration on it survive when the fragment's view is recreated.
     */
    private View mView;
    /**
     * Day text of the selected day tab, in the "d MMMM" Moscow-time format.
     * bindHallLayoutTabLayout compares it with Hall.dateString, so both must come from the same
     * formatter in bindViews.
     */
    private String mSelectedDay;
    /**
     * Created anew by every full bindViews run. The day tab, hall tab and search callbacks push
     * their filters into it.
     */
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    /**
     * Distinct (hall title, day text) pairs taken from the currently listed items, sorted by
     * Hall.order and then by title. It is rebuilt by bindViews and read by
     * bindHallLayoutTabLayout.
     */
    ArrayList<Hall> mAllHallArray = new ArrayList<>();
    /**
     * While true, bindViews returns at once. It becomes true only after a complete bind, and is
     * cleared by setInitialized(false) or by a label update.
     */
    boolean isInitialized = false;
    /**
     * The last tour confirmation dialog, kept so onPause can dismiss it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Label filter for types 0 and 3. The labels dialog receives this same set object and changes
     * it in place. An item matches only when its label, lower-cased, equals an entry, so the
     * entries only match if they are stored in lower case.
     */
    private LinkedHashSet<String> mSelectedLabels = new LinkedHashSet<>();

    /**
     * Arguments go through a Bundle so the exposition id and type are still there when the system
     * recreates the fragment.
     */
    public static ExpoProgramFragment newInstance(long expositionId, int typeId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        bundle.putInt(TYPE_ID, typeId);
        ExpoProgramFragment fragment = new ExpoProgramFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call and reuses the same view later. The view lookups below
        // run every time, so the fields always point into the current mView.
        if (mView == null) {
            // AppContract.isLabmed() picks one of two layouts. Both must contain recyclerView,
            // dateTabLayout, hallTabLayout, empty and floatingActionButton.
            if (AppContract.isLabmed()) {
                mView = layoutInflater.inflate(R.layout.fragment_expo_program_items_labmed, container, false);
            } else {
                mView = layoutInflater.inflate(R.layout.fragment_expo_program_items, container, false);
            }
        }
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mDateTabLayout = mView.findViewById(R.id.dateTabLayout);
        mHallTabLayout = mView.findViewById(R.id.hallTabLayout);
        mEmptyView = mView.findViewById(R.id.empty);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar's custom view while this screen shows a plain title. onPause makes
        // it visible again.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }
        // Maps mTypeId 0 to 5 onto the PROGRAMS menu items. Any other value keeps PROGRAMS. The
        // title is then looked up in the interface settings for the interface language taken from
        // the context.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        MainMenuItemType menuItemType = MainMenuItemType.PROGRAMS;
        if (mTypeId == 0) {
            menuItemType = MainMenuItemType.PROGRAMS;
        } else if (mTypeId == 1) {
            menuItemType = MainMenuItemType.PROGRAMS_1;
        } else if (mTypeId == 2) {
            menuItemType = MainMenuItemType.PROGRAMS_2;
        } else if (mTypeId == 3) {
            menuItemType = MainMenuItemType.PROGRAMS_3;
        } else if (mTypeId == 4) {
            menuItemType = MainMenuItemType.PROGRAMS_4;
        } else if (mTypeId == 5) {
            menuItemType = MainMenuItemType.PROGRAMS_5;
        }
        if (interfaceSettings != null && actionBar != null) {
            actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(menuItemType).get(InterfaceLanguage.initFromContext(mContext), mContext));
        }
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Turns on the host's search field. Its input comes back through onActionSearch.
        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the action bar for the screen underneath. It shows the custom view again if
        // there is one, otherwise it sets the exposition's localized short name as the title, and
        // it removes the up button.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
        // Dismisses any open tour confirmation dialog so it does not stay on screen after the
        // fragment pauses.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Setting false makes the next bindViews call, for example from onSyncCompleted, rebuild the
     * whole screen.
     */
    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    /**
     * Builds the whole screen from the database: it loads items, applies the label filter, creates
     * the adapter with its click and checkbox handlers, wires the label button, then builds the
     * day tabs and hall tabs. Any exception is printed and leaves isInitialized false, so a later
     * call tries the full bind again.
     */
    private void bindViews() {
        try {
            if(isInitialized) { return; }
            AuxManager auxManager = AuxManager.getInstance(mContext);
            // The saved label selection is restored only for type 0, and only while the set is
            // empty. For example, a saved string "forum,expo" becomes {"forum", "expo"}. Nothing
            // is trimmed here, so spaces around commas stay part of the labels.
            if(mSelectedLabels.isEmpty() && mTypeId==0){
                String labelString = AuxManager.getInstance(mContext).getLabelString();
                if(!TextUtils.isEmpty(labelString)) {
                    mSelectedLabels.addAll(Arrays.asList(labelString.split(",")));
                }
            }
            ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            // One formatter, set to Moscow time, is shared by the day tab text, Hall.dateString
            // and mSelectedDay. Changing its pattern or zone changes all three together, so the
            // day-to-hall matching keeps working.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            ArrayList<ExpoProgramItem> allExpoProgramItems = new ArrayList<>();
            ArrayList<ExpoProgramItem> expoProgramItems = expoProgramItemProvider
                    .selectByExpoId(auxManager, mExposition.getId(), mTypeId);
            ArrayList<String> stringArrayList = new ArrayList<>();
            // For types 0 and 3, each comma-separated label is trimmed, and labels shorter than
            // two characters are dropped. The first letter is upper-cased for display, so " forum,
            // ai, x" gives "Forum" and "Ai" and drops "x". When a selection exists, an item is
            // added if the lower-cased label is in it.
            for (int i = 0; i < expoProgramItems.size(); i++) {
                ExpoProgramItem expoProgramItem = expoProgramItems.get(i);
                if((mTypeId==0 || mTypeId==3)&& !TextUtils.isEmpty(expoProgramItem.getLabels())) {
                    String[] stringArray = expoProgramItem.getLabels().split(",");
                    for (String stringItem : stringArray){
                        stringItem = stringItem.trim();
                        if(stringItem.length() < 2) {
                            continue;
                        }
                        stringArrayList.add(stringItem.substring(0, 1).toUpperCase() + stringItem.substring(1));
                        if (!mSelectedLabels.isEmpty()) {
                            if (mSelectedLabels.contains(stringItem.toLowerCase())) {
                                allExpoProgramItems.add(expoProgramItem);
                            }
                        }
                    }
                }
                // With no label selection, or for types other than 0 and 3, every item is listed
                // and the label filter is skipped.
                if (mSelectedLabels.isEmpty() || (mTypeId != 0 && mTypeId != 3)) {
                    allExpoProgramItems.add(expoProgramItem);
                }
            }
            FloatingActionButton floatingActionButton = mView.findViewById(R.id.floatingActionButton);
            LinkedHashSet<String> allLabels = new LinkedHashSet<>();
            // Display labels are sorted without regard to case, and the LinkedHashSet then drops
            // exact duplicates while keeping that sorted order. For other types the set stays
            // empty.
            if (mTypeId == 0 || mTypeId == 3) {
                Collections.sort(stringArrayList, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareToIgnoreCase(s2);
                    }
                });
                allLabels.addAll(stringArrayList);
            }
            // The label button shows only when at least one label was found, so it is always
            // hidden for types other than 0 and 3.
            floatingActionButton.setVisibility(allLabels.isEmpty()?View.GONE:View.VISIBLE);
            // The listener callbacks receive a position in the adapter's filtered list, not in
            // allExpoProgramItems. Each one resolves its item through getFilteredProgramItems().
            mExpoProgramItemAdapter = new ExpoProgramItemAdapter(mContext, allExpoProgramItems, new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
                @Override
                public void onClick(int position) {
                    // The screen opened depends on the type: a tour dialog for type 1, a vacancy
                    // details screen for type 3, and the generic item details screen for every
                    // other type. Each gets a callback object that reads and updates the item at
                    // the position captured at click time.
                    if (mTypeId == 1) {
                        ExpoTourDialog expoTourDialog = ExpoTourDialog.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
                            @Override
                            public long getCurrentUserId() {
                                return mCallbackListener.getCurrentUserId();
                            }

                            @Override
                            public void setFavorite(boolean isFavorite) {
                                // The item is looked up again by the captured position when the
                                // dialog calls back. If the filter changes while the dialog is
                                // open, a different item may be at that position. The favorite
                                // flag on the item and the FavProgr row are changed together so
                                // the list and the database agree.
                                ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                                        .get(position);
                                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(mContext).getDesiredLanguage());
                                expoProgramItem.setFavorite(mExposition.getId(), isFavorite);
                                if (isFavorite) {
                                    FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                    favProgramProvider.replace(favProgr);
                                } else {
                                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(),
                                            expoProgramItem.getId());
                                }
                            }

                            @Override
                            public ExpoProgramItem getExpoProgramItem() {
                                return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                            }

                            @Override
                            public void updateRecyclerView() {
                                mExpoProgramItemAdapter.notifyItemChanged(position);
                            }
                        });
                        expoTourDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "ExpoTourDialog");
                    } else if (mTypeId == 3) {
                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                                .get(position);
                        VacancyDetailsFragment expoProgramItemDetailsFragment = VacancyDetailsFragment.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
                            @Override
                            public long getCurrentUserId() {
                                return mCallbackListener.getCurrentUserId();
                            }

                            @Override
                            public void setFavorite(boolean isFavorite) {
                                ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                                        .get(position);
                                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(mContext).getDesiredLanguage());
                                expoProgramItem.setFavorite(mExposition.getId(), isFavorite);
                                if (isFavorite) {
                                    FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                    Company company = expoProgramItem.getCompany();
                                    if (company != null) {
                                        FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(),
                                                AuxManager.getInstance(mContext).getDesiredLanguage());
                                        FavComp favComp = new FavComp(mExposition.getId(), company.getId());
                                        favCompProvider.replace(favComp);
                                    }
                                    favProgramProvider.replace(favProgr);
                                } else {
                                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(),
                                            expoProgramItem.getId());
                                }
                            }

                            @Override
                            public ExpoProgramItem getExpoProgramItem() {
                                return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                            }

                            @Override
                            public void updateRecyclerView() {
                                mExpoProgramItemAdapter.notifyItemChanged(position);
                            }
                        });
                        // The details screen is shown only when the host is MainActivity.
                        // Otherwise the click does nothing visible.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) activity;
                            mainActivity.showExpoProgramItemDetailsFragment(expoProgramItemDetailsFragment);
                        }
                    } else {
                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                                .get(position);
                        ExpoProgramItemDetailsFragment expoProgramItemDetailsFragment = ExpoProgramItemDetailsFragment.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
                            @Override
                            public long getCurrentUserId() {
                                return mCallbackListener.getCurrentUserId();
                            }

                            @Override
                            public void setFavorite(boolean isFavorite) {
                                ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                                        .get(position);
                                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(mContext).getDesiredLanguage());
                                expoProgramItem.setFavorite(mExposition.getId(), isFavorite);
                                if (isFavorite) {
                                    FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                    favProgramProvider.replace(favProgr);
                                } else {
                                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(),
                                            expoProgramItem.getId());
                                }
                            }

                            @Override
                            public ExpoProgramItem getExpoProgramItem() {
                                return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                            }

                            @Override
                            public void updateRecyclerView() {
                                mExpoProgramItemAdapter.notifyItemChanged(position);
                            }
                        });
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) activity;
                            // The details screen reports back under the key
                            // "EXPO_PROGRAM_DETAILS_RESULT", and the row is redrawn so a favorite
                            // change made there shows in the list.
                            mainActivity.showExpoProgramItemDetailsFragment(expoProgramItemDetailsFragment,
                                    "EXPO_PROGRAM_DETAILS_RESULT",
                                    new FragmentResultListener() {
                                        @Override
                                        public void onFragmentResult(String requestKey, Bundle result) {
                                            mExpoProgramItemAdapter.notifyItemChanged(position);
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onCheckedChange(int position, boolean checked) {
                    // In demo mode the change is refused. Redrawing the row sets the checkbox back
                    // to the stored favorite state. The redraw is posted instead of called
                    // directly, so the adapter is not notified while the RecyclerView is still
                    // handling the checkbox event.
                    if(mCallbackListener.isDemoMode()) {
                        mCallbackListener.showNotAuthorizedAlert();
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mExpoProgramItemAdapter.notifyItemChanged(position);
                            }
                        });
                        return;
                    }
                    final ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                            .get(position);
                    // Tour items (type 1) are not changed locally at once. The user confirms in a
                    // dialog, and SetExpoProgramConfirm then sends 1 for join or -1 for cancel.
                    // onAfterExecute keeps the favorite only when isConfirmed is 1, and removes it
                    // for any other value.
                    if (expoProgramItem.getTypeId() == 1) {
                        ExpoTourDialog.SetExpoProgramConfirmInterface confirmInterface = new ExpoTourDialog.SetExpoProgramConfirmInterface() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onAfterExecute(boolean success, RawApiAnswer answer, int isConfirmed) {
                                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(mContext).getDesiredLanguage());
                                if (isConfirmed == 1) {
                                    FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                    expoProgramItem.setFavorite(mExposition.getId(), true);
                                    favProgramProvider.replace(favProgr);
                                } else {
                                    expoProgramItem.setFavorite(mExposition.getId(), false);
                                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                }
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mExpoProgramItemAdapter.notifyItemChanged(position);
                                    }
                                });
                            }
                        };
                        // The message is chosen by the new checkbox state, and the item's
                        // localized name is filled into the string resource.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        if (checked) {
                            builder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_config),
                                    expoProgramItem.getNameLocalized(auxManager)));
                        } else {
                            builder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_cancel),
                                    expoProgramItem.getNameLocalized(auxManager)));
                        }
                        // "Back" changes nothing and only redraws the row, which resets the
                        // checkbox to the stored state.
                        builder.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mExpoProgramItemAdapter.notifyItemChanged(position);
                                    }
                                });
                            }
                        });
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExpoTourDialog.SetExpoProgramConfirm setExpoProgramConfirm = new ExpoTourDialog.SetExpoProgramConfirm(mContext,
                                        expoProgramItem, checked ? 1 : -1, confirmInterface);
                                setExpoProgramConfirm.execute();
                            }
                        });
                        // Kept so onPause can dismiss it.
                        mAlertDialog = builder.show();
                    } else {
                        // For all other types the change is applied locally at once. A checked
                        // vacancy (type 3) also marks its company as a favorite.
                        if (expoProgramItem.getTypeId() == 3 && checked) {
                            Company company = expoProgramItem.getCompany();
                            if (company != null) {
                                FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(mContext).getDesiredLanguage());
                                FavComp favComp = new FavComp(mExposition.getId(), company.getId());
                                favCompProvider.replace(favComp);
                            }
                        }
                        expoProgramItem.setFavorite(mExposition.getId(), checked);
                        FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                AuxManager.getInstance(mContext).getDesiredLanguage());
                        if (checked) {
                            FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                            favProgramProvider.replace(favProgr);
                        } else {
                            favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                        }
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mExpoProgramItemAdapter != null) {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            }
                        });
                        // Asks ServiceDranomexApi to upload local data, so the favorite change
                        // reaches the server. If the service cannot be started, the error is
                        // printed and the local change stays.
                        try {
                            mContext.startService(new Intent(mContext, ServiceDranomexApi.class)
                                    .putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Schedules or cancels the reminder alarm and adds or removes the calendar
                        // event for the new state. The last argument allows calendar changes.
                        setupAlarms(mContext, expoProgramItemProvider, expoProgramItem, checked, true);
                    }
                }

                @Override
                public void onBroadcastClicked(int position) {
                    try{
                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems()
                                .get(position);
                        BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(),
                                AuxManager.getInstance(mContext).getDesiredLanguage());
                        Broadcast broadcast = broadcastProvider.selectByPageLink(expoProgramItem.getLink());
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.showStreamingActivity(broadcast.getId());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReloadResult(boolean hasResults) {
                    mEmptyView.setVisibility(hasResults?View.VISIBLE:View.GONE);
                }

                @Override
                public void onSpeakerClicked(long speakerId) {

                }
            }, false, mExposition.isViewHallMenu(mContext, mTypeId));
            // The label dialog edits mSelectedLabels in place. When it reports an update, the
            // selection is saved as a comma-joined string and the screen is rebuilt by clearing
            // isInitialized before calling bindViews.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpoProgramLabelsDialogFragment fragment = ExpoProgramLabelsDialogFragment.newInstance(new ExpoProgramLabelsDialogFragment.ExpoProgramLabelsListener() {
                        @Override
                        public void onSelectedLabelsUpdate() {
                            AuxManager.getInstance(mContext).saveLabels(TextUtils.join(",", mSelectedLabels));
                            isInitialized = false;
                            bindViews();
                        }

                        @Override
                        public LinkedHashSet<String> getAllLabels() {
                            // Returns the labels collected in this bind. A later rebind replaces
                            // the listener along with the new set.
                            return allLabels;
                        }

                        @Override
                        public LinkedHashSet<String> getSelectedLabels() {
                            return mSelectedLabels;
                        }
                    });
                    fragment.show(getChildFragmentManager(), "expoProgramLabelsDialogFragment");
                }
            });

            // Collects the day of each listed item and its distinct (hall, day) pairs. Hall.equals
            // compares title and day text without regard to case, so contains() keeps one entry
            // per hall per day.
            final ArrayList<Date> allDateArray = new ArrayList<>();
            mAllHallArray.clear();
            for(int i=0; i < allExpoProgramItems.size(); i++) {
                ExpoProgramItem expoProgramItem = allExpoProgramItems.get(i);
                // Items are reduced to the start of their day, so items at 10:00 and 15:00 on the
                // same day give equal Dates and share one day tab.
                Date date = DranomexHelper.getStartOfDay(expoProgramItem.getLocalDateStart());
                String selectedDateString = dateFormat.format(date);
                allDateArray.add(date);
                Hall hall = new Hall(expoProgramItem.getHallNameLocalized(auxManager), selectedDateString);
                if(!mAllHallArray.contains(hall)) {
                    mAllHallArray.add(hall);
                }
            }

            Collections.sort(allDateArray);
            // Halls with a "<span>N</span>" prefix sort by N. Others keep order 9999 and come
            // after them. Ties are broken by title, ignoring case. For example, orders 2, 1 and
            // 9999 sort as 1, 2, 9999.
            Collections.sort(mAllHallArray, new Comparator<Hall>() {
                @Override
                public int compare(Hall o1, Hall o2) {
                    if(o1.order != o2.order) {
                        return Integer.compare(o1.order, o2.order);
                    }
                    return o1.title.compareToIgnoreCase(o2.title);
                }
            });

            // Day tabs exist only when the app runs in dated-program mode and at least one item is
            // listed. Otherwise the day strip is hidden and halls are not filtered by day.
            if(AppContract.isExpoProgramWithDate() && allDateArray.size() > 0) {
                int i = 0;
                HashSet<Date> dateTabSet = new HashSet<>();
                mDateTabLayout.removeAllTabs();
                // The listener is registered before any tab is added, so selecting the first tab
                // below already runs it. That sets the adapter's day, sets mSelectedDay and builds
                // the hall tabs for that day.
                mDateTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            Date selectedDate = (Date) tab.getTag();
                            mExpoProgramItemAdapter.setSelectedDayTimestamp(selectedDate.getTime());
                            mSelectedDay = dateFormat.format(selectedDate);
                            bindHallLayoutTabLayout();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                // Dates are sorted, and dateTabSet skips equal Dates, so there is one tab per day
                // in ascending order.
                for (Date date : allDateArray) {
                    String selectedDateString = dateFormat.format(date);
                    if(!dateTabSet.contains(date)) {
                        dateTabSet.add(date);
                        TabLayout.Tab tab = mDateTabLayout.newTab()
                                .setText(selectedDateString)
                                .setTag(date);
                        mDateTabLayout.addTab(tab);
                        // The first added tab is selected, which calls the listener above and sets
                        // the starting day filter.
                        if(mDateTabLayout.getTabCount() == 1) {
                            mDateTabLayout.selectTab(tab);
                        }
                        // Both branches set zero margins. The counter i only tells the first added
                        // tab apart from the rest.
                        try {
                            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                            if(i == 0) {
                                p.setMargins(0, 0, 0, 0);
                                tab.view.requestLayout();
                            } else {
                                p.setMargins(0, 0, 0, 0);
                                tab.view.requestLayout();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        i++;
                    }
                }
                // The first child of a TabLayout is its strip of tab views. A 1×1 colored drawable
                // set on it as a middle divider draws a thin line between day tabs, with 20 px of
                // divider padding.
                try {
                    View firstChild = mDateTabLayout.getChildAt(0);
                    if(firstChild instanceof LinearLayout) {
                        ((LinearLayout)firstChild).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(getResources().getColor(R.color.textFieldColor));
                        drawable.setSize(1, 1);
                        ((LinearLayout)firstChild).setDividerPadding(20);
                        ((LinearLayout)firstChild).setDividerDrawable(drawable);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // dateTabSet is never empty here because allDateArray is not empty, so visibility
                // depends on the exposition's date-menu setting for this type.
                if (!dateTabSet.isEmpty() && mExposition.isViewDateMenu(mContext, mTypeId)) {
                    mDateTabLayout.setVisibility(View.VISIBLE);
                } else {
                    mDateTabLayout.setVisibility(View.GONE);
                }
            } else {
                mDateTabLayout.setVisibility(View.GONE);
            }
            // Built after the day tabs, so in dated mode mSelectedDay already holds the first day
            // and the hall tabs match it.
            bindHallLayoutTabLayout();
            mRecyclerView.setAdapter(mExpoProgramItemAdapter);
            // The decoration is added only once because mRecyclerView lives in the reused mView.
            // Adding it again on every rebind would add the bottom gap again each time.
            if(mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Puts a 10 dp gap under every row. For example, at a density of 2.0 that
                        // is 20 px.
                        float dpMargin = 10.0f;
                        int pixelMargin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpMargin,
                                getResources().getDisplayMetrics())).intValue();
                        outRect.top = 0;
                        outRect.bottom = pixelMargin;
                    }
                });
            }

            // Set only after every step has succeeded, so a failure part way leaves the flag false
            // and allows a full retry.
            isInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the hall tabs from mAllHallArray. In dated mode it takes only the halls of the
     * selected day; otherwise it takes all halls. Each tab sets the adapter's hall filter, and the
     * first tab added is selected at once.
     */
    public void bindHallLayoutTabLayout() {
        int i = 0;
        HashSet<String> hallTabSet = new HashSet<>();
        mHallTabLayout.removeAllTabs();
        // The tag holds the raw title, span prefix included, and the adapter filters by that exact
        // string.
        mHallTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mExpoProgramItemAdapter.setSelectedHallName((String)tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // 5 dp in pixels, used as the gap between neighbouring hall tabs. For example, at a
        // density of 3.0 it is 15 px.
        float dpMargin = 5.0f;
        int pixelMargin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpMargin,
                getResources().getDisplayMetrics())).intValue();

        for (Hall hall : mAllHallArray) {
            // && binds tighter than ||, so the test reads as "dated mode and the hall is on the
            // selected day, has a title and has no tab yet" or "not dated mode and the hall has a
            // title and has no tab yet".
            if (AppContract.isExpoProgramWithDate() && hall.dateString.equalsIgnoreCase(mSelectedDay) &&
                    !TextUtils.isEmpty(hall.title) && !hallTabSet.contains(hall.title) ||
                    !AppContract.isExpoProgramWithDate() && !TextUtils.isEmpty(hall.title) &&
                    !hallTabSet.contains(hall.title)) {
                // The set holds the raw title that the check above looks up, so a hall that occurs
                // on several days gets only one tab.
                hallTabSet.add(hall.title);
                // The tab shows the title without its span order prefix, with any remaining HTML
                // rendered.
                TabLayout.Tab tab = mHallTabLayout.newTab()
                        .setText(Html.fromHtml(hall.titleStripped))
                        .setTag(hall.title);
                mHallTabLayout.addTab(tab);
                // Selecting the first tab sets the starting hall filter through the listener
                // above.
                if (mHallTabLayout.getTabCount() == 1) {
                    mHallTabLayout.selectTab(tab);
                }

                try {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    // The first tab gets a gap on its right only. The tab whose counter equals the
                    // last index of mAllHallArray gets a gap on its left only. All other tabs get
                    // gaps on both sides.
                    if (i == 0) {
                        p.setMargins(0, 0, pixelMargin, 0);
                        tab.view.requestLayout();
                    } else if (i == mAllHallArray.size()-1) {
                        p.setMargins(pixelMargin, 0, 0, 0);
                        tab.view.requestLayout();
                    } else {
                        p.setMargins(pixelMargin, 0, pixelMargin, 0);
                        tab.view.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }



        // The hall strip is hidden when the exposition turns the hall menu off for this type, or
        // when there are fewer than two hall tabs to choose from.
        if (!mExposition.isViewHallMenu(mContext, mTypeId) || hallTabSet.isEmpty() || hallTabSet.size() == 1) {
            mHallTabLayout.setVisibility(View.GONE);
        } else {
            mHallTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it needs only a context and a provider. It first picks a device calendar, then
     * cancels (isChecked false) or schedules (isChecked true) the reminder for one item.
     * isAddToCalendar also allows deleting or inserting the matching calendar event. Every error
     * is printed and ignored.
     */
    public static void setupAlarms(Context context, ExpoProgramItemProvider expoProgramItemProvider,
                                   ExpoProgramItem expoProgramItem, boolean isChecked, boolean isAddToCalendar) {
        AlarmManager manager;

        // If the calendar query fails or finds nothing, these defaults stay, and calendar id 0 is
        // used for a new event.
        String selectedCalendar = "";
        int selectedCalendarId = 0;
        try{
            String[] calendarProjection = new String[] {
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
            };
            Uri calendarUri = Uri.parse("content://com.android.calendar/calendars");
            ContentResolver cr = context.getContentResolver();
            // Prefers visible primary calendars and falls back to any visible calendar. With
            // ascending _ID order, the lowest id among them is taken.
            Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI, calendarProjection,
                    CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + "=1",
                    null /* selectionArgs */, CalendarContract.Calendars._ID + " ASC");
            if(cur.getCount() <= 0) {
                cur = cr.query(CalendarContract.Calendars.CONTENT_URI, calendarProjection,
                        CalendarContract.Calendars.VISIBLE + " = 1",
                        null /* selectionArgs */, CalendarContract.Calendars._ID + " ASC");
            }
            if (cur.moveToFirst()) {
                int calendarName = cur.getColumnIndex(calendarProjection[1]);
                int calendarId = cur.getColumnIndex(calendarProjection[0]);
                selectedCalendar = cur.getString(calendarName);
                selectedCalendarId = Integer.valueOf(cur.getString(calendarId));
                cur.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            AuxManager auxManager = AuxManager.getInstance(context);
            // The item id cut down to an int is the PendingIntent request code. Cancel and
            // schedule use the same code and the same receiver, so they address the same alarm.
            // Only the low 32 bits are kept, so 4294967297L becomes 1.
            int alarmId = Long.valueOf(expoProgramItem.getId()).intValue();
            // To cancel, an intent for the same receiver is built with the same request code.
            // AlarmManager matches alarms by the intent's filter fields and the request code, not
            // by extras, so the extras do not change which alarm is removed.
            if (!isChecked) {
                manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, DailyReceiver.class);
                intent.putExtra(ExpoProgramFragment.EXPOSITION_ID_BUNDLE_KEY, expoProgramItem.getExpositionId());
                intent.putExtra(ExpoProgramFragment.EXPOSITION_PROGRAM_ID, expoProgramItem.getId());
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
                String description = "";
                if (TextUtils.isEmpty(expoProgramItem.getHallNameLocalized(auxManager))) {
                    description = String.format(Locale.US, "%s, %s — %s", dateFormat.format(expoProgramItem.getLocalDateStart()),
                            hourFormat.format(expoProgramItem.getLocalDateStart()), hourFormat.format(expoProgramItem.getLocalDateEnd()));
                } else {
                    description = String.format(Locale.US, "%s, %s, %s — %s", dateFormat.format(expoProgramItem.getLocalDateStart()), Html.fromHtml(expoProgramItem.getHallNameLocalized(auxManager)),
                            hourFormat.format(expoProgramItem.getLocalDateStart()), hourFormat.format(expoProgramItem.getLocalDateEnd()));
                }
                intent.putExtra(ExpoProgramFragment.NOTIFICATION_TITLE, Html.fromHtml(expoProgramItem.getDescriptionLocalized(auxManager)).toString());
                intent.putExtra(ExpoProgramFragment.NOTIFICATION_DESCRIPTION, Html.fromHtml(description).toString());
                intent.putExtra(ExpoProgramFragment.NOTIFICATION_WHEN, expoProgramItem.getDateStart());
                PendingIntent pendingIntent;
                // FLAG_IMMUTABLE is added only from API 23, the first level that has that flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                manager.cancel(pendingIntent);

                // A stored calendar event id of 0 or more is deleted. The item's stored id is not
                // changed here.
                if(isAddToCalendar && expoProgramItem.getCalendarEventId() >= 0) {
                    ContentResolver cr = context.getContentResolver();
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, expoProgramItem.getCalendarEventId());
                    cr.delete(uri, null, null);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                Date startDate = expoProgramItem.getLocalDateStart();
                Date endDate = expoProgramItem.getLocalDateEnd();
                // Items that have already ended get neither an alarm nor a calendar event.
                if(new Date().getTime() > endDate.getTime()) {
                    return;
                }
                calendar.setTime(startDate);
                // The alarm fires 10 minutes before the local start, or 2 hours 10 minutes before
                // in Innoprom mode. For a 12:00 start that is 11:50, or 09:50 in Innoprom mode.
                if(AppContract.isInnopromMode()) {
                    calendar.add(Calendar.HOUR_OF_DAY, -2);
                }
                calendar.add(Calendar.MINUTE, -10);

                Intent intent = new Intent(context, DailyReceiver.class);
                intent.putExtra(ExpoProgramFragment.EXPOSITION_ID_BUNDLE_KEY, expoProgramItem.getExpositionId());
                intent.putExtra(ExpoProgramFragment.EXPOSITION_PROGRAM_ID, expoProgramItem.getId());
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

                // In the scheduling branch, day and time are formatted in Moscow time for the
                // notification text. The cancel branch formats in the device zone.
                hourFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

                String notificationDesc = "";
                // The hall is left out of the text when its localized name is empty, which gives
                // "date, start — end" instead of "date, hall, start — end".
                if (TextUtils.isEmpty(expoProgramItem.getHallNameLocalized(auxManager))) {
                    notificationDesc = String.format(Locale.US, "%s, %s — %s", dateFormat.format(expoProgramItem.getLocalDateStart()),
                            hourFormat.format(expoProgramItem.getLocalDateStart()), hourFormat.format(expoProgramItem.getLocalDateEnd()));
                } else {
                    notificationDesc = String.format(Locale.US, "%s, %s, %s — %s", dateFormat.format(expoProgramItem.getLocalDateStart()), Html.fromHtml(expoProgramItem.getHallNameLocalized(auxManager)),
                            hourFormat.format(expoProgramItem.getLocalDateStart()), hourFormat.format(expoProgramItem.getLocalDateEnd()));
                }

                long notificationWhen = expoProgramItem.getDateStart();
                if(AppContract.isInnopromMode()) {
                    // The displayed notification time is shifted by 2 h, which is 7,200,000 ms, in
                    // Innoprom mode. Unlike the alarm time, it is taken from getDateStart rather
                    // than the local start.
                    notificationWhen = new Date(expoProgramItem.getDateStart() - (1000 * 60 * 60 * 2)).getTime();
                }
                intent.putExtra(ExpoProgramFragment.NOTIFICATION_TITLE, expoProgramItem.getNameLocalized(auxManager));
                intent.putExtra(ExpoProgramFragment.NOTIFICATION_DESCRIPTION, notificationDesc);
                intent.putExtra(ExpoProgramFragment.NOTIFICATION_WHEN, notificationWhen);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_UPDATE_CURRENT writes the new extras into an existing PendingIntent
                    // with the same request code, so marking the item again updates the reminder
                    // text.
                    pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Since API 19, set() with RTC_WAKEUP schedules an inexact alarm, so the reminder
                // may come somewhat later than the computed time.
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                // Calendar writes happen only when the caller passed an Activity and
                // MainActivity.checkCalendarPermissions returns true for it.
                if(isAddToCalendar && context instanceof Activity && MainActivity.checkCalendarPermissions((Activity)context)) {
                    Calendar oneDayAfterEvent = Calendar.getInstance();
                    oneDayAfterEvent.setTime(new Date());
                    oneDayAfterEvent.add(Calendar.DAY_OF_MONTH, 1);

                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // The event uses the item's local start and end and is tagged with the
                    // device's default time zone.
                    values.put(CalendarContract.Events.DTSTART, startDate.getTime());
                    values.put(CalendarContract.Events.DTEND, endDate.getTime());
                    values.put(CalendarContract.Events.TITLE, Html.fromHtml(expoProgramItem.getNameLocalized(auxManager)).toString());
                    values.put(CalendarContract.Events.DESCRIPTION, Html.fromHtml(expoProgramItem.getDescriptionLocalized(auxManager)).toString());
                    values.put(CalendarContract.Events.EVENT_LOCATION, Html.fromHtml(expoProgramItem.getHallNameLocalized(auxManager)).toString());
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId);
                    } else {
                        values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId);
                    }
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                    // Without WRITE_CALENDAR the method returns here, after the alarm has already
                    // been set but before any event is written.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The inserted event's id is the last path segment of the returned URI. It is
                    // stored on the item and saved, so a later unmark can delete the event.
                    Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    expoProgramItem.setCalendarEventId(eventID);
                    expoProgramItemProvider.update(expoProgramItem);
                }
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a one-hour event to calendar id 1, starting at a "yyyy-MM-dd HH:mm" string read in the
     * default time zone. The other arguments become the title, description and location.
     */
    private void addToDeviceCalendar(String stringDate, String entryTypeStr, String description, String eventTimeStr, String sesstionVenueSTr) {
        GregorianCalendar calDate = new GregorianCalendar();
        SimpleDateFormat sdf 		= new SimpleDateFormat( "yyyy-MM-dd HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy,MM,dd,HH,mm");
        try {
            // The date is rewritten as five comma-separated fields so it can be split into
            // numbers. If parsing fails, the string keeps its original form, and the split below
            // then expects commas it may not have.
            stringDate = dateFormat.format(sdf.parse(stringDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date[] = stringDate.split(",");
        String year = date[0];
        String month = date[1];
        String day = date[2];

        String hour = date[3];
        String minute = date[4];
        int startYear = Integer.parseInt(year);
        // Calendar months start at 0, so the month field is reduced by one, for example "03"
        // becomes 2.
        int startMonth = Integer.parseInt(month)-1;
        int startDay = Integer.parseInt(day);
        int start_hour=Integer.parseInt(hour);
        int start_minute=Integer.parseInt(minute);
        calDate.set( startYear, startMonth, startDay,start_hour,start_minute);

        long startMillis=calDate.getTimeInMillis();
        // The end is one hour after the start: 1000 × 60 × 60 = 3,600,000 ms.
        long endMillis=calDate.getTimeInMillis()+(1000*60*60);

        try {
            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.TITLE, entryTypeStr);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.EVENT_LOCATION,sesstionVenueSTr);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());

            System.out.println(Calendar.getInstance().getTimeZone().getID());
            // Without WRITE_CALENDAR the method returns without inserting anything.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            long eventID = Long.parseLong(uri.getLastPathSegment());

            Log.d("Sample_Event_Id", String.valueOf(eventID));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args == null) { return; }
        long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
        mTypeId = args.getInt(TYPE_ID);
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).
                getDesiredLanguage()).select(expositionId);
        bindViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // Fails fast with a message naming the host when it does not implement
            // MainFragmentInterface. The database manager is opened for that host's current user
            // GUID.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException castException) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Forwards search text only while the fragment is visible and the adapter exists, so text
     * typed on other screens does not filter this list.
     */
    public void onActionSearch(String userInput) {
        if (isVisible() && mExpoProgramItemAdapter != null) {
            mExpoProgramItemAdapter.setSearchString(userInput);
        }
    }

    /**
     * Runs bindViews only while the fragment is added. bindViews returns at once while
     * isInitialized is true, so a full rebuild after a sync needs setInitialized(false) first.
     */
    public void onSyncCompleted() {
        if (!isAdded()) return;
        bindViews();
    }

    /**
     * A hall as shown in the hall tabs, tied to the day text it appears on. A leading
     * "<span>N</span>" in the title sets the sort order and is removed for display.
     */
    public static class Hall {
        /**
         * The title must start with the span, and the number may be empty. In that case
         * Integer.valueOf("") throws, the exception is caught, and order stays 9999.
         */
        public static Pattern orderPattern = Pattern.compile("^<span>(\\d*)</span>.*",
                Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);

        /**
         * Halls without a usable span number keep 9999, so they sort after numbered halls.
         */
        public int order = 9999;
        public String title;
        public String titleStripped;
        public String dateString;

        public Hall(String title, String dateString) {
            // For example, "<span>2</span>Hall A" gives order 2 and titleStripped "Hall A", while
            // "Hall B" keeps 9999 and its title unchanged.
            Matcher m = orderPattern.matcher(title);
            if (m.matches()) {
                try {
                    order = Integer.valueOf(m.group(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.title = title;
            // Removes every span-number group anywhere in the title, ignoring case, not just the
            // leading one.
            this.titleStripped = title.replaceAll("(?i)<span>(\\d*)</span>", "");
            this.dateString = dateString;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof Hall) {
                Hall hall = (Hall) obj;
                return title.equalsIgnoreCase(hall.title) && dateString.equalsIgnoreCase(hall.dateString);
            }
            return false;
        }
    }
}
