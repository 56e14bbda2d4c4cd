/*
 * Checks the downloaded products of exposition 1001 as the favourites screen lists them, then
 * opens one. The test opens the favourites screen from MainActivity and selects its third tab,
 * which fills the same RecyclerView with products. It checks the rows and their order. Tapping the
 * second row must start ItemDetailsActivity, whose content shows the product's title, its
 * description and the exposition's name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.ItemDetailsActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.form.FavoritesFragment;

/** The exposition's products (the ITEMS data set): listed in the favourites' materials tab, one opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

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
    public void productsOfTheExpositionListAndOneOpensItsDetails() {
        MainActivity main = run.openExposition();
        main.openFavorites();
        // The new fragment goes through the fragment manager, so the looper must run before the
        // container holds it.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(String.valueOf(shown), shown instanceof FavoritesFragment);

        // The third tab lists the downloaded products of exposition 1001, newest first.
        ((TabLayout) shown.getView().findViewById(R.id.tl_program_tabs)).getTabAt(2).select();
        // Idling after the tab change lets the adapter be filled before rows are read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = shown.getView().findViewById(R.id.rv_favorite_exhibitors_list);
        List<String> rows = AppRun.texts(list);
        // Counts the adapter's items and not the laid-out children, so the total does not depend
        // on layout.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rows.toString(), rows.contains("Паллетный стеллаж СП-3"));
        assertTrue(rows.toString(), rows.contains("Электропогрузчик ЭП-16"));
        // rows holds texts in view order, so a smaller index means the rack's row is above the
        // forklift's row.
        assertTrue(rows.toString(), rows.indexOf("Паллетный стеллаж СП-3") < rows.indexOf("Электропогрузчик ЭП-16"));

        // Tapping the forklift opens its card: title, maker and description.
        View forklift = list.getChildAt(1);
        // The forklift is the second child because the check above put the rack first.
        forklift.performClick();
        ItemDetailsActivity details = AppRun.follow(main, ItemDetailsActivity.class);
        List<String> card = AppRun.texts(details.findViewById(android.R.id.content));
        assertTrue(card.toString(), card.contains("Электропогрузчик ЭП-16"));
        // anyMatch with contains is used because these strings sit inside the longer description
        // and maker texts.
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.contains("Грузоподъёмность 1,6 т")));
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.contains("CeMAT RUSSIA")));
    }
}
