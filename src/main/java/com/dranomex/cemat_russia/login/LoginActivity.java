package com.dranomex.cemat_russia.login;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.config.FeatureFlags;
import app.format.AppPrefs;
import app.session.AvatarStore;

import com.dranomex.cemat_russia.BaseActivity;
import com.dranomex.cemat_russia.ExpositionsActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.Locale;

/**
 * Sign-in screen. The sign-in runs in the LoginModel of a retained worker fragment, so it survives
 * a rotation; on success the session is stored, the data download starts and the exposition list
 * opens.
 */
public class LoginActivity extends BaseActivity implements LoginModel.Observer {

	/**
	 * The retained worker is found again by this tag after a rotation. A different tag would
	 * create a second worker and lose the running sign-in.
	 */
	private static final String TAG_WORKER = "worker";

	/**
	 * Languages of the app's own texts, in the order shown; the position is passed to
	 * changeLocale as the language status.
	 */
	private static final String[] LANGUAGES = {"ru", "en"};

	private EditText loginField;
	private EditText passwordField;
	private View submitView;
	private View progressView;
	private TextView messageView;
	private LoginModel signInModel;

	/**
	 * Fills the spinner with the app's languages, each named in its own language, selects the
	 * stored one and switches the app language through changeLocale when another is chosen.
	 */
	public static void populateLanguageSpinner(final BaseActivity activity, Spinner spinner) {
		String[] names = new String[LANGUAGES.length];
		int selected = 0;
		String current = AppPrefs.getInstance(activity).getDesiredLanguage();
		for (int i = 0; i < LANGUAGES.length; i++) {
			Locale locale = new Locale(LANGUAGES[i]);
			String name = locale.getDisplayLanguage(locale);
			// Capitalises the first letter under the language's own rules, e.g. "русский" becomes
			// "Русский".
			names[i] = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
			// A null or unknown stored language leaves the first entry selected.
			if (LANGUAGES[i].equalsIgnoreCase(current))
				selected = i;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Set before the listener is attached. A later callback for this position only hands
		// changeLocale the current language.
		spinner.setSelection(selected, false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// changeLocale does nothing but end the change when the language is the current one.
				activity.changeLocale(new Locale(LANGUAGES[position]), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = "Login";
		setContentView(R.layout.login_activity);

		loginField = findViewById(R.id.login);
		passwordField = findViewById(R.id.password);
		submitView = findViewById(R.id.enter);
		progressView = findViewById(R.id.progress);
		messageView = findViewById(R.id.message);
		// Prefills the login of the stored session, if there is one.
		if (apiClient.getLogin() != null)
			loginField.setText(apiClient.getLogin());

		submitView.setOnClickListener(this::onSubmit);
		View registrationView = findViewById(R.id.register);
		registrationView.setVisibility(FeatureFlags.isRegistrationEnabled() ? View.VISIBLE : View.GONE);
		registrationView.setOnClickListener(v -> startActivity(new Intent(this, RegistrationActivity.class)));
		findViewById(R.id.reset_password).setOnClickListener(v -> startActivity(new Intent(this, PasswordResetActivity.class)
				.putExtra("EMAIL", loginField.getText().toString().trim())));
		populateLanguageSpinner(this, findViewById(R.id.languageSpinner));

		// A forced logout (BaseActivity.logoutWithMessage) passes the reason to show here.
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("LOGOUT_FLAG", false))
			showMessage(intent.getStringExtra("LOGOUT_MESSAGE"));

		FragmentManager fm = getFragmentManager();
		// The worker lives in the platform FragmentManager and is retained. After a rotation it is
		// found by tag with its sign-in still running; otherwise a new one is added.
		LoginWorkerFragment worker = (LoginWorkerFragment) fm.findFragmentByTag(TAG_WORKER);
		if (worker == null) {
			worker = new LoginWorkerFragment();
			// The commit is asynchronous, but the new instance is used directly below, so its
			// model is available at once.
			fm.beginTransaction().add(worker, TAG_WORKER).commit();
		}
		signInModel = worker.getSignInModel();
		// Registered on every creation and removed in onDestroy, so only the live activity
		// receives the callbacks.
		signInModel.registerObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		signInModel.unregisterObserver(this);
		// A rotation keeps the running sign-in; leaving the screen stops it.
		if (isFinishing())
			signInModel.stopSignIn();
	}

	public void onSubmit(View view) {
		String login = loginField.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces are part of it.
		String password = passwordField.getText().toString();
		if (login.isEmpty()) {
			loginField.setError(getString(R.string.login_empty_field_error));
			loginField.requestFocus();
			return;
		}
		if (password.isEmpty()) {
			passwordField.setError(getString(R.string.login_empty_field_error));
			passwordField.requestFocus();
			return;
		}
		// Clears an earlier error or logout reason before the new attempt.
		showMessage(null);
		signInModel.signIn(login, password, AppPrefs.getInstance(this).getDeviceKey());
	}

	private void showMessage(String message) {
		messageView.setText(message);
		// Null or empty hides the view, so showMessage(null) clears the message.
		messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void showProgress(boolean showProgress) {
		progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		// Submit stays disabled while a sign-in runs, so the button cannot start a second one.
		submitView.setEnabled(!showProgress);
	}

	@Override
	public void onSignInStarted(LoginModel model) {
		showProgress(true);
	}

	@Override
	public void onSignInSucceeded(LoginModel model) {
		showProgress(false);
		// The session is what StartActivity checks on the next start: login and password of the
		// user, kept by AvatarStore.
		String login = loginField.getText().toString().trim();
		apiClient.setLogin(login);
		apiClient.setPassword(passwordField.getText().toString());
		new AvatarStore(this).save();
		AppPrefs.getInstance(this).setLogin(login);

		try {
			// A failure to start the sync is only logged; the exposition list opens regardless.
			startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "SYNC_DATA"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ExpositionsActivity.class);
		// CLEAR_TOP with NEW_TASK makes the exposition list the screen on top, and finish removes
		// this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSignInFailed(LoginModel model, String message) {
		showProgress(false);
		// A null or empty message from the model falls back to the generic failure text.
		showMessage(message != null && !message.isEmpty() ? message : getString(R.string.login_failed_message));
	}
}
