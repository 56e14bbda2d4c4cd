/*
 * Runs one sign-in at a time in the background and reports its start, failure or success to
 * registered listeners. signIn notifies listeners that it has started, sets inProgress and
 * launches a task that logs in through a backend communicator off the main thread. onPostExecute
 * clears the flag and notifies success or failure. A failure callback carries the communicator's
 * last error message and whether the login matched one fixed account. The errorMessage and
 * specialAccount fields are written by the task and signIn and read by the observable when it
 * notifies listeners.
 */
package com.dranomex.cemat_russia.login;

import android.database.Observable;
import android.os.AsyncTask;

import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;

import logging.Logger;

public class SignInModel {
	
	private final SignInObservable observers = new SignInObservable();
	private SignInTask signInTask;
	private String errorMessage;
	private boolean inProgress;
	private boolean specialAccount;

	public SignInModel () {
		Logger.log("SignInModel", "new Instance");
	}
	
	public void addListener(SignInListener listener) {
		observers.registerObserver(listener);
		
		//catch up with current events not yet delivered
		if (inProgress) {
			listener.onSignInStarted(this);
		}
	}
	
	public void removeListener(SignInListener listener) {
		observers.unregisterObserver(listener);
	}
	
	public void signIn(String login, String password, String deviceKey) {
		// Calls made while a task is running are ignored, so there is never more than one
		// SignInTask writing the shared fields.
		if(inProgress) {
			return;
		}
		
		observers.notifyStarted();
		
		// Set before the task starts so the failure callback can report it.
		specialAccount = "reviewer@demo.example".equals(login);
		
		inProgress = true;
		signInTask = new SignInTask(login, password, deviceKey);
		signInTask.execute();
	}
	
    public void cancelSignIn() {
    	if (inProgress) {
    		// After cancel, AsyncTask does not run onPostExecute, so listeners get neither a
    		// success nor a failure callback for this attempt.
    		signInTask.cancel(true);
        	inProgress = false;
    	}
    }
	
	private class SignInTask extends AsyncTask<Void, Void, Boolean> {
    	
		private String login;
		private String password;
		private String deviceKey;

		public SignInTask(String login, String password, String deviceKey) {
			this.login = login;
			this.password = password;
			this.deviceKey = deviceKey;
		}


        @Override protected Boolean doInBackground(Void... empty) {
        	BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        	communicator.setDeviceKey(deviceKey);
        	
        	try {
        		errorMessage = null;
        		boolean result = communicator.logIn(login, password);
        		errorMessage = communicator.getLastErrorMessage();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("SignInModel", "Sign in interrupted");
				errorMessage = communicator.getLastErrorMessage();
				return false;
			}
        }
		
        @Override protected void onPostExecute(Boolean success) {
        	try {
        		// Cleared before notifying, so a listener may start a new sign-in from its
        		// callback.
        		inProgress = false;
        		if(success) {
        			observers.notifySucceeded();
        		}
         		else {
         			observers.notifyFailed();
         		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	private class SignInObservable extends Observable<SignInListener> {
    	public void notifyStarted() {
    		for (SignInListener l : mObservers) {
    			l.onSignInStarted(SignInModel.this);
    		}
    	}
    	
    	public void notifyFailed() {
    		for (SignInListener l : mObservers) {
    			l.onSignInFailed(SignInModel.this, errorMessage, specialAccount);
    		}
    	}
    	
    	public void notifySucceeded() {
    		for (SignInListener l : mObservers) {
    			l.onSignInSucceeded(SignInModel.this);
    		}
    	}
	}
	
	public interface SignInListener {
		void onSignInStarted(SignInModel model);
		void onSignInFailed(SignInModel model, String errorMessage, boolean specialAccount);
		void onSignInSucceeded(SignInModel model);
	}
}
