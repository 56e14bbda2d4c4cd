/*
 * Exercises the sign-in, registration and password-reset screens against the server at run's
 * address. Each screen is built directly with Robolectric, its fields are filled with
 * AppRun.enter, and R.id.enter is clicked. Requests end asynchronously, so each test waits with
 * AppRun.waitFor for a visible outcome before it asserts. Outcomes are read from the AppSession
 * singleton, a message view, the latest dialog's message, or the next service or activity recorded
 * by the shadows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranomex.cemat_russia.ExpositionsActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StartActivity;
import com.dranomex.cemat_russia.login.LoginActivity;
import com.dranomex.cemat_russia.login.PasswordResetActivity;
import com.dranomex.cemat_russia.login.RegistrationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.session.AppSession;
import app.session.AvatarStore;

/** Sign-in, registration, password reset and forced logout against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Fills both fields, taps R.id.enter and waits until R.id.progress is no longer visible, so
     * callers check the screen only after the attempt has ended.
     */
    private LoginActivity signIn(String login, String password) {
        LoginActivity login1 = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.enter(login1, R.id.login, login);
        AppRun.enter(login1, R.id.password, password);
        login1.findViewById(R.id.enter).performClick();
        AppRun.waitFor(() -> login1.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return login1;
    }

    @Test
    public void goodPasswordSignsInAndStartsTheDownload() {
        LoginActivity login = signIn("visitor@example.com", "secret");
        assertEquals("visitor@example.com", AppSession.getInstance().getLogin());
        assertEquals("Анна", AppSession.getInstance().getFirstName());
        // Clearing the session first makes the last name come only from what AvatarStore loads
        // back from storage.
        AppSession.getInstance().clear(); // the next start reads the stored profile back, English name too
        new AvatarStore(run.app).load();
        assertEquals("Smirnova", AppSession.getInstance().getLastName_en());
        // peekNextStartedService leaves the intent queued; its COMMAND_NAME shows that sign-in
        // started a SYNC_DATA run.
        Intent sync = shadowOf(run.app).peekNextStartedService();
        assertEquals("SYNC_DATA", sync.getStringExtra("COMMAND_NAME"));
        // follow checks that the login screen started ExpositionsActivity next.
        AppRun.follow(login, ExpositionsActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = signIn("visitor@example.com", "wrong");
        assertEquals("Неверный логин или пароль", ((TextView) login.findViewById(R.id.message)).getText().toString());
        // A failed sign-in keeps the screen open and starts no activity.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsCheckedOnScreen() {
        LoginActivity login = signIn("visitor@example.com", "");
        // The empty password is rejected on screen: the field gets an error and no service is
        // started.
        assertTrue(((TextView) login.findViewById(R.id.password)).getError() != null);
        assertNull(shadowOf(run.app).getNextStartedService());
    }

    @Test
    public void registrationCreatesAnAccountThatCanSignIn() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        AppRun.enter(reg, R.id.email, "new@example.com");
        AppRun.enter(reg, R.id.name, "Anna");
        AppRun.enter(reg, R.id.surname, "Petrova");
        AppRun.enter(reg, R.id.password, "pass1");
        reg.findViewById(R.id.enter).performClick();
        // Success appears as a dialog whose message equals registration_success_message; the wait
        // ends once that dialog is up.
        AppRun.waitFor(() -> reg.getString(R.string.registration_success_message).equals(AppRun.dialogMessage()));
        // Signing in with the new address and password then puts the surname given at registration
        // into the session.
        signIn("new@example.com", "pass1");
        assertEquals("Petrova", AppSession.getInstance().getLastName());
    }

    @Test
    public void registrationOfATakenLoginShowsTheError() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        AppRun.enter(reg, R.id.email, "visitor@example.com");
        AppRun.enter(reg, R.id.name, "Anna");
        AppRun.enter(reg, R.id.password, "x");
        reg.findViewById(R.id.enter).performClick();
        // dialogMessage can be null while no dialog is up, so it is checked before contains; the
        // expected error text holds «уже».
        AppRun.waitFor(() -> AppRun.dialogMessage() != null && AppRun.dialogMessage().contains("уже"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void passwordResetAnswersKnownAndUnknownEmail() {
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        // An unknown address comes first and must get the not-found text; the same screen then
        // takes a known address and shows the success string.
        AppRun.enter(reset, R.id.email, "nobody@example.com");
        reset.findViewById(R.id.enter).performClick();
        AppRun.waitFor(() -> "E-mail не найден".equals(AppRun.dialogMessage()));
        AppRun.enter(reset, R.id.email, "visitor@example.com");
        reset.findViewById(R.id.enter).performClick();
        AppRun.waitFor(() -> reset.getString(R.string.password_reset_success_message).equals(AppRun.dialogMessage()));
    }

    @Test
    public void forcedLogoutReturnsToLoginWithTheMessage() {
        // Signing in first gives the forced logout a session to end.
        signIn("visitor@example.com", "secret");
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The broadcast is limited to the app's own package and carries STATUS -77 and an
        // ERROR_TEXT; the open StartActivity must finish in answer.
        run.app.sendBroadcast(new Intent("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast")
                .setPackage(run.app.getPackageName()).putExtra("STATUS", -77).putExtra("ERROR_TEXT", "Session closed"));
        AppRun.waitFor(screen::isFinishing);
        // follow returns the LoginActivity that StartActivity launched; its message view shows the
        // broadcast's ERROR_TEXT, and the session login is reset to empty.
        LoginActivity login = AppRun.follow(screen, LoginActivity.class);
        assertEquals("Session closed", ((TextView) login.findViewById(R.id.message)).getText().toString());
        assertEquals("", AppSession.getInstance().getLogin());
    }

    @Test
    public void registrationTurnedWhileSendingEndsTheNewScreensProgress() {
        // The ActivityController is kept so the screen can be recreated while the request is still
        // out.
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        AppRun.enter(screen.get(), R.id.email, "turned@example.com");
        AppRun.enter(screen.get(), R.id.name, "Anna");
        AppRun.enter(screen.get(), R.id.password, "pass1");
        screen.get().findViewById(R.id.enter).performClick();
        screen.recreate(); // the phone is turned before the answer comes

        // After recreate, get() returns the new instance, which must be the one that shows the
        // answer.
        RegistrationActivity reg = screen.get();
        AppRun.waitFor(() -> reg.getString(R.string.registration_success_message).equals(AppRun.dialogMessage()));
        // Every dialog shown during the test is checked, the old instance's too, and none may be a
        // ProgressDialog still showing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
    }
}
