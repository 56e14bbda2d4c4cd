import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppointmentType;

/** The toolbar's search field narrows the list shown. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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
    public void toolbarQueryNarrowsTheProgramme() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.PROGRAMS);
        RecyclerView list = AppRun.shown(main).getView().findViewById(R.id.scheduler_recycler);
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).toString().contains("Склад 2030"));

        ((SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("WMS", false);
        List<String> rows = AppRun.texts(list);
        AppRun.print("programme for WMS: " + rows);
        assertTrue(rows.toString(), rows.toString().contains("Внедрение WMS"));
        assertFalse(rows.toString(), rows.toString().contains("Склад 2030"));
    }
}
