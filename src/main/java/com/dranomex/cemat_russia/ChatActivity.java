/*
 * Screen that hosts the chat's MessagesFragment in a container, next to a bottom navigation bar, a
 * profile panel and a create-meeting button. onCreate loads the exposition named by the "expo_id"
 * extra and installs a layout listener. Each onResume marks the chat open in prefs, asks
 * ChatManager to sync history and shows or reloads the fragment. It also registers a broadcast
 * receiver that reloads messages on "NEW_CHAT_MSG" and a network callback that starts the upload
 * command. onPause undoes these registrations and clears the open flag. The layout listener shows
 * or hides the three controls as the root container's height changes.
 */
package com.dranomex.cemat_russia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.ui.GradientImageButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.form.MessagesFragment;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;

import app.format.AppPrefs;
import app.format.ChatManager;
import app.format.DatabaseManager;
import config.AppointmentType;

public class ChatActivity extends BottomNavActivity {
    private ExpoConfig expo;
    private DatabaseManager sessionManager;
    private ViewGroup rootLayout;
    private FrameLayout fragmentContainer;
    private GradientImageButton createMeetButton;
    private BroadcastReceiver commandReceiver;
    MessagesFragment chatFragment;
    private BottomNavigationView bottomNavigation;

    /**
     * On every layout pass, the gap between the root view's height and rootLayout's height is
     * measured. With a 2000 px root and a 1950 px layout the gap is 50, so showControls runs once
     * and sets keyboardVisible, which stops repeats. With a 1200 px layout the gap is 800, so
     * setControlsVisibility hides the controls and clears the flag, letting the next small gap
     * show them again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int screenHeight = rootLayout.getRootView().getHeight();
            int keypadHeight = screenHeight - rootLayout.getHeight();

            if (keypadHeight <= 300) { // Порог для определения видимости клавиатуры
                if (!keyboardVisible) {
                    showControls();
                }
            } else {
                setControlsVisibility(View.VISIBLE);
                keyboardVisible = false;
            }
        }
    };
    /**
     * Set only by showControls and cleared only by the listener's large-gap branch.
     */
    boolean keyboardVisible = false;
    private boolean layoutListenerAdded = false;


    /**
     * The first call builds the fragment from the intent's extras; onResume calls this on every
     * resume, so later calls reload messages on the kept instance before showing it again.
     */
    private void loadChatFragment(){
        if(chatFragment==null)
        {
            chatFragment = MessagesFragment.newInstance(getIntent().getExtras());
        }
        else {
            chatFragment.loadMessages();
        }

        showFragment(getSupportFragmentManager(), fragmentContainer, chatFragment, false);
    }

    public static void showFragment(FragmentManager fragmentManager, FrameLayout frameLayout, final Fragment fragment, final boolean addToBackStack) {

        showFragmentWithOptions(fragmentManager, frameLayout, fragment, false, addToBackStack);
    }
    /**
     * The fragment's class name is used both as its tag and as its back-stack name. The branch
     * depends on whether findFragmentByTag with that name returns this very instance.
     */
    public static void showFragmentWithOptions(FragmentManager fragmentManager, FrameLayout frameLayout, final Fragment fragment, final boolean animate, final boolean addToBackStack) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // When this instance already sits under its tag, popBackStack with flags 0 removes only
        // the entries above the one of that name; otherwise the fragment replaces whatever the
        // container holds.
        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) != fragment) {
            if (animate) {
                transaction.setCustomAnimations(R.anim.slide_in_right_activity, R.anim.slide_in_left_activity);
            }

            if (addToBackStack) {
                transaction.addToBackStack(fragment.getClass().getName());
            }

            transaction.replace(frameLayout.getId(), fragment, fragment.getClass().getName());

            transaction.commit();
        } else {
            fragmentManager.popBackStack(fragment.getClass().getName(), 0);
        }
    }
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish() directly for the fade to replace the
        // default exit animation.
        applyFadeTransition(this);
    }
    public static void applyFadeTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Each time a network becomes available, the service is started with COMMAND_NAME
     * "UPLOAD_DATA"; losing a network does nothing.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Intent intent = new Intent(ChatActivity.this, ServiceDranomexApi.class);
            intent.putExtra("COMMAND_NAME", "UPLOAD_DATA");
            startService(intent);
        }

        @Override
        public void onLost(Network network) {
        }
    };
    private void unregisterNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Pairs with registerNetwork: onPause removes the callback that onResume added.
        cm.unregisterNetworkCallback(networkCallback);
    }
    private void registerNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // From API 24 the callback follows the system default network; older versions use a
        // request for any network with internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(networkCallback);
        } else {
            cm.registerNetworkCallback(
                    new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build(), networkCallback);
        }
    }

    // Hides the controls regardless of the given value.
    protected void setControlsVisibility(int visibility) {
        findViewById(R.id.profile_panel_place).setVisibility(View.GONE);
        findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
        findViewById(R.id.createMeetButton).setVisibility(View.GONE);
        // After the controls change, the list scrolls to the bottom if the fragment exists yet.
        if(chatFragment!=null)chatFragment.smoothScrollToBottom();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the views are inflated.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar acts as the back action.
        toolbar.setOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);


        bottomNavigation = findViewById(R.id.bottomNavigation);

        fragmentContainer = findViewById(R.id.fragment_container);

        // This must come before loadExpo, which reads the database through sessionManager.
        sessionManager = DatabaseManager.getInstance(ChatActivity.this, apiClient.getDatabaseName());

        loadExpo();

        // The receiver is built once here but registered only between onResume and onPause; any
        // exception inside is printed, so a malformed broadcast does not crash the activity.
        commandReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String command = intent.getStringExtra("COMMAND_NAME");
                        int status = intent.getIntExtra("STATUS", -1);

                        String errorText = intent.getStringExtra("ERROR_TEXT");
                        if (command != null) {
                            switch (command) {
                                case "NEW_CHAT_MSG":
                                    refreshChat();
                                    break;

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

        // This runs after setContentView, because it looks up chatMainContainer.
        setupKeyboardListener();


    }

    protected void showControls() {
        findViewById(R.id.profile_panel_place).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
        findViewById(R.id.createMeetButton).setVisibility(View.VISIBLE);
        if(chatFragment!=null)chatFragment.smoothScrollToBottom();
        // Sets the flag the layout listener checks, so the controls are shown once per small-gap
        // phase.
        keyboardVisible = true;
    }

    protected void setupKeyboardListener() {
        if (layoutListenerAdded) return; // Избегаем повторной регистрации

        rootLayout = findViewById(R.id.chatMainContainer); // Найдите root view
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        layoutListenerAdded = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void loadExpo() {

        // A missing extra passes -1 to getById.
        long expo_id = getIntent().getLongExtra("expo_id",-1);
        ExpositionDao expoDao = new ExpositionDao(sessionManager.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());

        expo = expoDao.getById(expo_id);

        // onBackPressed leaves the screen and the return skips the button setup, though onCreate
        // still goes on to create the receiver and the layout listener.
        if(expo==null){
            onBackPressed();
            return;
        }

        expo.getShortName();

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab!=null){
            ab.setDisplayHomeAsUpEnabled(true);

            ab.setTitle(getResources().getString(R.string.main_menu_item_support));

        }
        createMeetButton = findViewById(R.id.createMeetButton);
        createMeetButton.setDisabled(expo);
        MainActivity.setupBottomNavigation(createMeetButton, expo, sessionManager, this, bottomNavigation, this, this, AppointmentType.CONTACTS);
        // The button is INVISIBLE when isButtonEnabled() is true and VISIBLE otherwise, as set
        // after setDisabled and the bottom navigation setup have run.
        createMeetButton.setVisibility(createMeetButton.isButtonEnabled() ? View.INVISIBLE : View.VISIBLE);




        // A tap returns RESULT_OK with "create_new_meet" set to true and closes, leaving the
        // meeting creation to the calling activity.
        createMeetButton.setOnClickListener(v -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("create_new_meet", true);
            setResult(RESULT_OK, resultIntent);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        // Every menu item is reported as handled; only home acts, by finishing.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();

        // The flag guards against removing a listener that was never added.
        if (layoutListenerAdded) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver, the chat-open flag and the network callback set in onResume are undone
        // here in turn.
        unregisterReceiver(commandReceiver);
        prefs.setChatOpen(false);
        unregisterNetwork();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        prefs.setChatOpen(true);
        ChatManager chatManager = ChatManager.getInstance();
        if(chatManager!=null) {
            // ChatManager.getInstance() can return null, in which case no history sync runs.
            chatManager.syncHistory();
        }
        loadChatFragment();
        // On API 33 and later, the flag form marks the receiver not exported, so other apps cannot
        // deliver broadcasts to it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, new IntentFilter("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"), Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(commandReceiver, new IntentFilter("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"));
        }

    registerNetwork();
    }

    /**
     * Reloads messages only once the fragment exists; before the first resume this does nothing.
     */
    public void refreshChat() {
        if(chatFragment!=null)
        {
            chatFragment.loadMessages();
        }
    }

    private long lastActionTime = 0;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
}
