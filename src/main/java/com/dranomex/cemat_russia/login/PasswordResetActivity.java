/*
 * Screen that asks the backend to reset the password for an entered email. onCreate picks a layout
 * by feature flag, prefills the email from the "EMAIL" intent extra and builds the message and
 * progress dialogs. onSubmit checks for a non-blank email, shows progress and starts
 * ResetPasswordTask. The task calls resetPassword on a worker thread, then on the main thread
 * hides progress and shows success or error through currentInstance. The static progressDialog and
 * currentInstance are shared across instances, and showMessage and showProgress need onCreate to
 * have run first.
 */
package com.dranomex.cemat_russia.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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

public class PasswordResetActivity extends BaseActivity {

	private View submitView;
	private EditText emailField;
	private AlertDialog messageDialog;

	/**
	 * Set by showMessage and read by the dismiss listener. It is true only for the success
	 * message, so closing that message also closes the screen.
	 */
	private boolean finishOnDismiss;

	/**
	 * Static and reassigned in each onCreate, so showProgress from any instance, including a task
	 * started by an earlier one, acts on the dialog of the newest instance.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Static field: each onCreate replaces it, so it refers to the most recently created
	 * instance, which shows the reset result.
	 */
	private static PasswordResetActivity currentInstance;

	/**
	 * An empty title keeps whatever title the dialog had before. A failure in show() is printed
	 * and ignored, and finishOnDismiss stays set.
	 */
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
		screenName = "PasswordRecovery";
		if(FeatureFlags.useTLayout())
			setContentView(R.layout.password_reset_t_activity);
		else if(FeatureFlags.useSLayout() || FeatureFlags.useSLayoutAlt())
			setContentView(R.layout.password_reset_s_activity);
		else setContentView(R.layout.password_reset_activity);

		Toolbar toolbar = findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		emailField = findViewById(R.id.email);
		submitView = findViewById(R.id.enter);
		Intent intent = getIntent();
		if (intent != null) {
			String email = intent.getStringExtra("EMAIL");
			if (email != null) {
				emailField.setText(email);
				emailField.setSelection(0, email.length());
			}
		}

		ImageView imageView = findViewById(R.id.logo);
		if(!FeatureFlags.hasDefaultLogo())
			FeatureFlags.hasWhiteLogo();
		imageView.setVisibility(View.VISIBLE);

		View registrationView = findViewById(R.id.register);
		registrationView.setVisibility(FeatureFlags.isRegistrationEnabled() ? View.VISIBLE : View.GONE);
		registrationView.setOnClickListener(v -> startActivity(new Intent(this, RegistrationActivity.class)));

		actionBar.setHomeActionContentDescription(R.string.navigation_back);

		// With a null positive-button listener, the button just dismisses the dialog. The dismiss
		// listener then finishes the activity only when finishOnDismiss is true, and it also runs
		// on dismissals the button did not cause.
		messageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.password_reset_error_title)
				.setPositiveButton(R.string.message_dialog_button, null)
				.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(android.content.DialogInterface dialog) {
						if (finishOnDismiss)
							finish();
					}

				})
				.create();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progress_dialog_message));
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the back key cannot close it. Only showProgress(false) or onDestroy
		// remove it.
		progressDialog.setCancelable(false);

		PasswordResetActivity activity = this;
		currentInstance = this;
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.logo), (v, windowInsets) -> {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

					// 10dp converted to pixels and truncated by intValue: at density 1.5 this is
					// 15, and at 2.0 it is 20.
					int px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())).intValue();

					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
					mlp.leftMargin = insets.left;
					// The bottom margin is the system-bar inset plus 10dp, so an inset of 48 with
					// px 20 gives 68. The left and right margins follow the insets alone.
					mlp.bottomMargin = insets.bottom + px;
					mlp.rightMargin = insets.right;
					v.setLayoutParams(mlp);

					// Return CONSUMED if you don't want the window insets to keep being
					// passed down to descendant views.
					return WindowInsetsCompat.CONSUMED;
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
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Re-shows the progress dialog if it was showing when state was saved. The running task is
		// not reattached, but it still reaches the new screen through the static progressDialog
		// and currentInstance.
		showProgress(savedInstanceState.getBoolean("isShowProgress"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("isShowProgress", progressDialog.isShowing());
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onSubmit(View view) {
		// The blank check uses trimmed text. The raw text is passed on and the task trims it, so "
		// x  " is sent as "x".
		if(emailField.getText().toString().trim().isEmpty()) {
			showMessage(getString(R.string.message_dialog_warning_title), getString(R.string.password_reset_no_data_error), false);
			return;
		}


		showProgress(true);
		new ResetPasswordTask(this, emailField.getText().toString()).execute();
	}

	private class ResetPasswordTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private String email;
		private String errorMessage;
		private boolean resetSucceeded;

		public ResetPasswordTask(Context context, String email) {
			this.context = context;
			this.email = email.trim();
		}

		/**
		 * Runs on the worker thread with a communicator created and initialized for this call. A
		 * normal return sets errorMessage to "" whether the reset succeeded or not. An exception
		 * takes the communicator's last error message instead.
		 */
		protected Void resetInBackground(Void... params) {
			BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
			backendCommunicator.initialize(context);
			try {

				resetSucceeded = backendCommunicator.resetPassword(email);
				errorMessage = "";
			}
			catch (Exception e) {
				e.printStackTrace();
				errorMessage = backendCommunicator.getLastErrorMessage();
			}
			return null;
		}

		protected void onResetDone(Void result) {
			showProgress(false);
			// Success needs both an empty errorMessage and a true result. A false result without
			// an exception shows the error title with an empty message.
			if (errorMessage.isEmpty() && resetSucceeded) {
				String message = getString(R.string.password_reset_success_message);
				String title = getString(R.string.password_reset_success_title);
				currentInstance.showMessage(title, message, true);
			}
			else {
				String message = errorMessage;
				String title = getString(R.string.password_reset_error_title);
				currentInstance.showMessage(title, message, false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return resetInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onResetDone(result);
		}

	}

}
