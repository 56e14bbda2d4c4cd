package com.dranomex.cemat_russia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import com.dranomex.cemat_russia.login.LoginActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ParamsStore;
import app.format.DatabaseManager;
import app.session.AppSession;
import app.session.AvatarStore;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName()).close();
        new AvatarStore(context).clear();
    }

    private Intent startAndWait() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void storedLoginWithLoadedExpositionOpensIt() {
        AppSession session = AppSession.getInstance();
        session.setLogin("visitor@example.com");
        session.setPassword("secret");
        new AvatarStore(context).save();
        SQLiteDatabase db = DatabaseManager.getInstance(context, session.getDatabaseName()).getDatabase();
        ParamsStore params = new ParamsStore(db);
        params.setParam("GET_EXPOSITIONS_LAST_UPDATE", "2026-12-14 10:00:00");
        params.save();
        new ExpositionDao(db, "ru").insert(new ExpoConfig("CeMAT RUSSIA", 1001));

        Intent next = startAndWait();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001L, next.getLongExtra("exposition_id", 0));
        Intent sync = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(ServiceDranomexApi.class.getName(), sync.getComponent().getClassName());
        assertEquals("SYNC_DATA", sync.getStringExtra("COMMAND_NAME"));
    }
}
