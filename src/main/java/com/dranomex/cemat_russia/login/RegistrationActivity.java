/*
 * Screen that registers a new user with email, first name, last name, password and phone. onSubmit
 * requires email, name and password to be non-blank, then starts RegisterUserTask. The task calls
 * addUser on a worker thread and, back on the main thread, hides progress and shows the result.
 * registerTask is non-null from onSubmit until onRegisterDone. Across a configuration change it is
 * handed to the next instance through onRetainCustomNonConfigurationInstance. That instance takes
 * it over by setting task.activity in onCreate, so the result lands on the visible screen.
 */
package com.dranomex.cemat_russia.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.config.FeatureFlags;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.BaseActivity;

public class RegistrationActivity extends BaseActivity {

	private View submitView;
	private TextView emailField;
	private TextView passwordField;
	private TextView nameField;
	private TextView surnameField;
	private TextView phoneField;
	private AlertDialog messageDialog;

	private boolean finishOnDismiss;

	private ProgressDialog progressDialog;

	/**
	 * Set in onSubmit, cleared in onRegisterDone and passed to the next instance on a
	 * configuration change. A non-null value means a registration is still running.
	 */
	private RegisterUserTask registerTask;

	private void showMessage(String title, String message, boolean finishOnClose) {
		finishOnDismiss = finishOnClose;
		if (!title.isEmpty()) {
			messageDialog.setTitle(title);
		}
		messageDialog.setMessage(message);
		try {
			messageDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgress(boolean showProgress) {
		if(showProgress)
			progressDialog.show();
		else progressDialog.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = "Registration";
		if (FeatureFlags.useStandardRegistrationLayout())
			setContentView(R.layout.registration_activity);
		else
			setContentView(R.layout.registration_activity_expolab);

		Toolbar toolbar = findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		nameField = findViewById(R.id.name);
		surnameField = findViewById(R.id.surname);
		passwordField = findViewById(R.id.password);
		emailField = findViewById(R.id.email);
		phoneField = findViewById(R.id.phone);
		submitView = findViewById(R.id.enter);
		TextView titleView = findViewById(R.id.description);
		titleView.setMovementMethod(LinkMovementMethod.getInstance());
		titleView.setVisibility(View.GONE);
		emailField.requestFocus();
		final ImageView logoImageView = findViewById(R.id.logo);
		FeatureFlags.hasDefaultLogo();
		logoImageView.setVisibility(View.VISIBLE);

		actionBar.setHomeActionContentDescription(R.string.registration_navigation_back);

		RegistrationActivity activity = this;

		// The screen finishes only when the positive button is pressed with finishOnDismiss true.
		// Dismissing the dialog any other way leaves the screen open.
		messageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.message_dialog_error_title)
				.setPositiveButton(R.string.message_dialog_button, (dialog, which) -> {
					if (finishOnDismiss)
						finish();
				})
				.create();


		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progress_dialog_message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		// Takes over a task retained from the previous instance, so its onRegisterDone updates
		// this screen's dialogs instead of the destroyed ones.
		registerTask = (RegisterUserTask) getLastCustomNonConfigurationInstance();
		if (registerTask != null)
			registerTask.activity = this;

		// The listener sits on the fields view but moves only the logo, whose bottom margin
		// becomes the bottom system-bar inset plus 10dp. Returning the insets unchanged lets child
		// views still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fields), (v, windowInsets) -> {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

					int px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())).intValue();

					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) logoImageView.getLayoutParams();
					mlp.bottomMargin = insets.bottom + px;
					logoImageView.setLayoutParams(mlp);

					return windowInsets;
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageDialog.dismiss();
		progressDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Progress is re-shown only when a task was carried over and progress was showing at save
		// time, so a finished task never brings the dialog back.
		showProgress(registerTask != null && savedInstanceState.getBoolean("isShowProgress"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("isShowProgress", progressDialog.isShowing());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Returns the pending task, or null when none is running, for
	 * getLastCustomNonConfigurationInstance in the next onCreate.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return registerTask;
	}

	public void onSubmit(View view) {
		// Surname and phone are optional. The blank check trims, and RegisterUserTask trims again
		// before sending, so "  x  " is sent as "x".
		if(emailField.getText().toString().trim().isEmpty() || nameField.getText().toString().trim().isEmpty() || passwordField.getText().toString().trim().isEmpty()) {
			showMessage(getString(R.string.message_dialog_warning_title), getString(R.string.password_reset_no_data_error), false);
			return;
		}

		registerTask = new RegisterUserTask(this, emailField.getText().toString(), nameField.getText().toString(),
				surnameField.getText().toString(), passwordField.getText().toString(), phoneField.getText().toString());
		// Starting the task before showing progress works because onPostExecute is posted to the
		// main thread and cannot run until onSubmit returns.
		registerTask.execute();
		showProgress(true);
	}

	private class RegisterUserTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		/**
		 * Starts as the creating instance and is replaced by onCreate of a later instance.
		 * onRegisterDone uses it for both progress and messages.
		 */
		private RegistrationActivity activity = RegistrationActivity.this;
		private String login, password, firstName, lastName, phone;
		private String errorMessage;
		private boolean registered = false;

		/**
		 * The parameter order is login, firstName, lastName, password, phone, which matches the
		 * onSubmit call. Every value is trimmed, the password included.
		 */
		public RegisterUserTask(Context context, String login, String firstName, String lastName,
								String password, String phone) {
			this.context = context;
			this.login = login.trim();
			this.firstName = firstName.trim();
			this.lastName = lastName.trim();
			this.password = password.trim();
			this.phone = phone.trim();
		}

		/**
		 * Runs on the worker thread with a new communicator initialized for this call.
		 */
		protected Void registerInBackground(Void... params) {
			BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
			backendCommunicator.initialize(context);
			try {
				registered = backendCommunicator.addUser(login, password, firstName, lastName, phone);
				// Read right after addUser. Success requires this value to be null. If addUser
				// throws, registered stays false and the server's message is kept.
				errorMessage = backendCommunicator.getLastErrorMessage();
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = backendCommunicator.getLastErrorMessage();
			}
			return null;
		}

		/**
		 * Clears registerTask first, so a later restore does not re-show progress and nothing is
		 * retained for the next instance.
		 */
		protected void onRegisterDone(Void result) {
			activity.registerTask = null;
			activity.showProgress(false);
			// Success needs a null error message and a true addUser result. Any other combination
			// shows the error dialog with that message.
			if (errorMessage == null && registered) {
				String message = getString(R.string.registration_success_message);
				String title = getString(R.string.registration_success_title);
				activity.showMessage(title, message, true);
			} else {
				String message = errorMessage;
				String title = getString(R.string.message_dialog_error_title);
				activity.showMessage(title, message, false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return registerInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onRegisterDone(result);
		}
	}
}
