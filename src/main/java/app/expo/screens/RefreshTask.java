package app.expo.screens;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Reloads the quiz results of the owning fragment on the main thread.
 */
class RefreshTask extends TimerTask {

    final QuizResultsDialogFragment owner;

    RefreshTask(QuizResultsDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * TimerTask runs on the timer's own thread. The reload is posted to the main looper because it
     * touches views and starts an AsyncTask.
     */
    @Override public void run() {
        Handler mainHandler = new Handler(owner.context.getMainLooper());

        Runnable myRunnable = () -> owner.reloadResults();
        mainHandler.post(myRunnable);
    }
}
