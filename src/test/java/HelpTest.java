/*
 * Opens the Help entry from the exposition's main menu and checks the FAQ screen it starts. The
 * menu RecyclerView is laid out by hand on a tall 1080 px area, so that every row becomes a child
 * and can be searched for the FAQ title. The tapped row starts HelpActivity with the exposition's
 * type id. The list there must show the question and answer texts of types 1 and 0 in the server's
 * order.
 */
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.HelpActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import config.AppointmentType;

/** Help (menu FAQ): the downloaded FAQ entries of the exposition's type, question and answer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void helpListsTheFaqOfTheExpositionsType() {
        MainActivity main = run.openExposition();
        // openExposition has already idled the looper, so the container holds the menu fragment.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView menu = f.getView().findViewById(R.id.recycler);
        // Without this tall, exact height only the rows a phone screen fits would be created, and
        // a lower row would not be found.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 20000);
        String help = AppointmentType.FAQ.getTitle(run.app);
        // Keeps the last row whose texts include the title. If it is still null afterwards, the
        // menu has no Help entry.
        View row = null;
        for (int i = 0; i < menu.getChildCount(); i++)
            if (AppRun.texts(menu.getChildAt(i)).contains(help)) row = menu.getChildAt(i);
        if (row == null) throw new AssertionError(help + " not in " + AppRun.texts(menu));
        row.performClick();
        ShadowLooper.idleMainLooper();

        HelpActivity screen = AppRun.follow(main, HelpActivity.class);
        assertEquals(1, screen.getIntent().getIntExtra("type_id", -1)); // exposition 1001 has no tickets of its own
        assertEquals(help, screen.getSupportActionBar().getTitle().toString());
        // Texts come in view order, so the equality below also checks that each answer follows its
        // own question.
        List<String> shown = AppRun.texts(screen.findViewById(R.id.recycler));
        // types 1 and the shared 0, in the server's order
        assertEquals(List.of("Как получить билет?", "Зарегистрируйтесь в приложении — электронный билет появится в разделе «Билет».",
                "Как восстановить пароль?", "Нажмите «Забыли пароль?» на экране входа.",
                "Где парковка?", "Парковка P2 у павильона 1."), shown);
    }
}
