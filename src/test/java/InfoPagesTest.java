import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.form.ItemSelectionHost;
import config.AppointmentType;

/** Issue 14 item 1: the About page and the info pages show their own columns. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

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
    public void aboutPageShowsTheHtmlDescriptionAndPageSixWithContentIsInTheMenu() {
        MainActivity main = run.openExposition();
        List<String> menu = AppRun.texts(AppRun.shown(main).getView());
        assertTrue(menu.toString(), menu.contains(main.getString(R.string.main_menu_item_novelties))); // PAGEINFO_6, the sample's only info page in the menu

        AppRun.tapMenu(main, AppointmentType.PAGEEXPO);
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof ItemSelectionHost);
        WebView page = AppRun.shown(main).getView().findViewById(R.id.article_webview);
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Три дня деловой программы")); // descr_html_ru of the sample
    }
}
