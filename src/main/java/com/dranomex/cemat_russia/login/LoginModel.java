/*
 * Runs at most one background sign-in at a time and reports its start, success or failure to
 * registered observers. signIn notifies start, sets the working flag and launches an AsyncTask
 * that logs in through a backend communicator carrying the device key. The task stores the
 * communicator's last error message in a shared field. Its completion on the main thread clears
 * the flag and notifies success, or failure with that message. stopSignIn cancels the task, and an
 * observer that registers mid-run is told at once that sign-in has started.
 */
package com.dranomex.cemat_russia.login;

import android.database.Observable;
import android.os.AsyncTask;

import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.utils.DranomexHelper;

public class LoginModel {
    private static final String TAG = "SignInModel";

    private final SignInObservable mObservable = new SignInObservable();

    private boolean mIsWorking;
    private SignInTask mSignInTask;
    private String mLoginErrorMessage;

    public LoginModel() {
        DranomexHelper.logVerbose(TAG, "new Instance");
    }

    public void signIn(String userName, String userPass, String deviceKey) {
        // A call made while a task is running is ignored, so only the first credentials are used.
        if (mIsWorking)
            return;
        mObservable.notifyStarted();
        mIsWorking = true;
        mSignInTask = new SignInTask(userName, userPass, deviceKey);
        mSignInTask.execute();
    }

    public void stopSignIn() {
        if (!mIsWorking)
            return;
        // With cancel(true) the background thread is interrupted, and AsyncTask calls onCancelled
        // instead of onPostExecute, so observers get neither a success nor a failure callback.
        mSignInTask.cancel(true);
        mIsWorking = false;
    }

    public void registerObserver(Observer o) {
        mObservable.registerObserver(o);
        // A late observer, such as a recreated screen, gets the started callback it missed so it
        // can show progress.
        if (mIsWorking)
            o.onSignInStarted(this);
    }

    public void unregisterObserver(Observer o) {
        mObservable.unregisterObserver(o);
    }

    private class SignInTask extends AsyncTask<Void, Void, Boolean> {
        private String mUserName;
        private String mPassword;
        private  String mDeviceKey;

        public SignInTask(String userName, String password, String deviceKey) {
            mUserName = userName;
            mPassword = password;
            mDeviceKey = deviceKey;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.setDeviceKey(mDeviceKey);
            try {
                boolean res = communicator.logIn(mUserName, mPassword);
                // The error message is stored before returning so notifyFailed can pass it on,
                // also after an exception such as a refused password.
                mLoginErrorMessage = communicator.getLastErrorMessage();
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                mLoginErrorMessage = communicator.getLastErrorMessage();
                DranomexHelper.logVerbose(TAG, "Sign in interrupted");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            try {
                // The flag is cleared before notifying, so an observer may start a new sign-in
                // from inside its callback.
                mIsWorking = false;
                if (succeeded)
                    mObservable.notifySucceeded();
                else
                    mObservable.notifyFailed();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public interface Observer {
        void onSignInStarted(LoginModel model);
        void onSignInSucceeded(LoginModel model);
        void onSignInFailed(LoginModel model, String message);
    }

    private class SignInObservable extends Observable<Observer> {
        public void notifyStarted() {
            for (Observer o : mObservers)
                o.onSignInStarted(LoginModel.this);
        }

        public void notifySucceeded() {
            for (Observer o : mObservers)
                o.onSignInSucceeded(LoginModel.this);
        }

        /**
         * Reads the shared message at notify time, so it passes the value the last background run
         * stored, possibly null.
         */
        public void notifyFailed() {
            for (Observer o : mObservers)
                o.onSignInFailed(LoginModel.this, mLoginErrorMessage);
        }
    }
}
