package com.dranomex.cemat_russia;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as Robolectric starts it (its "Test" + the manifest's application class): Robolectric runs no
 * manifest initializer, so each test's app gets its own WorkManager, which runs the scheduled work only
 * when a test starts it (WorkManagerImpl.startWork), on the test's thread.
 */
public class TestDranomexApplication extends DranomexApplication {
    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, new Configuration.Builder().setExecutor(Runnable::run).build(),
                new WorkManagerTaskExecutor(Runnable::run), true) {
            @Override
            public List<Scheduler> createSchedulers(Context context, Configuration configuration, TaskExecutor taskExecutor) {
                return new ArrayList<>();
            }
        });
        super.onCreate();
    }
}
