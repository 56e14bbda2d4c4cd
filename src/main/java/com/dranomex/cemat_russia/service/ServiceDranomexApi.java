package com.dranomex.cemat_russia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dranomex.cemat_russia.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.SyncDataProcessor;
import sync.SyncHandler;

import utils.DateUtils2;

/**
 * Runs commands on a single worker thread and stops itself once they are done.
 */
public class ServiceDranomexApi extends Service {

    final String logTag = "ServiceDranomexApi";
    private ExecutorService executor;
    /**
     * Set by the most recent intent. Tasks read the name from their own intent instead.
     */
    private String commandName;

    /**
     * Prepares a task based on the given parameters and enqueues it to be executed.
     * The enqueued tasks are not executed on the main thread but on worker thread.
     */
    private void enqueueCommand(int startId, SyncHandler command, Intent intent) {
        CommandTask task = new CommandTask(startId, command, intent);
        executor.execute(task);
    }

    /**
     * Creates a command depending on the parameter contained into the given intent.
     */
    private SyncHandler createCommand(Intent intent) {
        SyncHandler result = null;
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) return null;

        String command = bundle.getString("COMMAND_NAME");
        commandName = command;
        if (command == null) return null;

        if (command.equalsIgnoreCase("RELOAD_DATA")) {
            result = new SyncDataProcessor();
        }
        else if (command.equals("SYNC_DATA")) {
            result = new SyncDataProcessor();
        }
        else if (command.equals("GET_NEXT_EXPOSITIONS")) {
            result = new SyncDataProcessor();
        }
        else if (command.equals("UPLOAD_DATA")) {
            result = new SyncDataProcessor();
        }
        else if (command.equals("REFRESH_NEXT_EXPOSITIONS_ONLY")) {
            result = new SyncDataProcessor();
        }
        else if (command.equals("SYNC_DATA_NO_TIMEOUT")) {
            result = new SyncDataProcessor();
        }

        return result;
    }

    /**
     * Parse the given intent into a command object and eventually enqueues the command
     * to be executed on worker thread
     */
    private void processCommand(int startId, Intent intent) {
        if (intent == null) return;

        SyncHandler command = createCommand(intent);
        if (command != null) {
            enqueueCommand(startId, command, intent);
        }
    }

    /**
     * Sends no detail status
     */
    public static void sendStatus(Context context, String command, int commandStatus) {
        broadcastStatus(context, command, commandStatus, null);
    }

    /**
     * Broadcasts a status update.
     */
    public static void broadcastStatus(Context context, String command, int commandStatus, String commandError) {
        // Limited to this app's package, so other apps do not receive status updates.
        Intent statusIntent = new Intent("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast");
        statusIntent.putExtra("COMMAND_NAME", command);
        statusIntent.putExtra("STATUS", commandStatus);
        if (commandError != null) statusIntent.putExtra("ERROR_TEXT", commandError);
        statusIntent.setPackage(context.getPackageName());
        context.sendBroadcast(statusIntent);
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
        Log.d(logTag, "onCreate");
        // A single thread runs commands one at a time, in the order they arrive.
        executor = Executors.newSingleThreadExecutor(); // create a new pool with exactly 1 thread
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        executor.shutdown();
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        // parse the intent and queue a task into the executor pool if needed
        this.processCommand(startId, intent);
        // The service is not restarted with pending commands if the process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Stops at once, even with tasks still queued.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    /**
     * Runs one command. While it runs, the preferences hold the command name and an in-progress
     * flag.
     */
    class CommandTask implements Runnable {
        SyncHandler command;
        Intent intent;
        int startId;

        public CommandTask(int startId, SyncHandler command, Intent intent) {
            this.startId = startId;
            this.command = command;
            this.intent = intent;
        }

        void finishTask() {
            // at the end of it task we check if we have to stop the service immediately or when all tasks are completed
            // in order to do that we use a fancy method like stopSelfResult(startId), stopSelf(), or stopSelf(startId).
            // In particular stopSelf(), stops the service immediately even if other tasks are pending.
            // While, stopSelf(startId) stops the server only when the last task started as been completed.

            // Simply try to stop with this startId, if there are other task active it will be rejected, otherwise
            // it will remain stopped
            boolean stopped = stopSelfResult(startId);

            Log.d(logTag, "Task#" + startId +" end, stopSelfResult(" + startId + ") = " + stopped);
        }

        @Override
        public void run() {
            String commandName = intent.getStringExtra("COMMAND_NAME");
            // commit writes synchronously, so readers see the flag before any work starts.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("COMMAND_NAME", commandName);
            editor.putBoolean("ServiceDranomexApi.inProgress", true);
            editor.commit();

            try {
                if (!DateUtils2.isOnline(ServiceDranomexApi.this)) {
                    throw new Exception(getResources().getString(R.string.no_internet_for_synchronizing));
                }

                // Status codes are 100 for started and 200 for finished. A failure sends 300 with
                // the message and then 200, so listeners always receive a final 200.
                sendStatus(
                        ServiceDranomexApi.this,
                        commandName,
                        100
                );
                command.onCommand(getBaseContext(), intent);
                sendStatus(
                        ServiceDranomexApi.this,
                        commandName,
                        200
                );
            } catch (Exception e) {
                e.printStackTrace();
                broadcastStatus(
                        ServiceDranomexApi.this,
                        commandName,
                        300,
                        e.getMessage()
                );
                sendStatus(
                        ServiceDranomexApi.this,
                        commandName,
                        200
                );

                SyncDataProcessor.cancelNotification(ServiceDranomexApi.this);
            }

            // The flag is reset on both success and failure, because the catch block does not
            // rethrow.
            editor.remove("COMMAND_NAME");
            editor.putBoolean("ServiceDranomexApi.inProgress", false);
            editor.commit();

            finishTask();
        }


    }
}
