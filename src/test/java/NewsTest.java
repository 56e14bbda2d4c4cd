/*
 * Opens three entries of exposition 1001's main menu after sign-in and sync, and checks what each
 * one shows. News starts NewsActivity with the exposition id; its list is laid out so every row
 * exists, and a row's button opens a detail fragment found by its tag. Broadcasts opens a dialog
 * list, and the chosen row starts the streaming screen with that broadcast's id. The gallery
 * starts ImageUrlActivity, whose pages are fragments; its previous and next buttons hide at the
 * first and the last page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.cemat_russia.ImageUrlActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.NewsActivity;
import com.dranomex.cemat_russia.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.expo.screens.ImageFragment;
import app.form.NewsDetailFragment;
import config.AppointmentType;

/** News, broadcasts and the photo gallery of an exposition, opened from its main menu after the download. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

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
    public void newsListOpensAnItemsText() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.NEWS);
        NewsActivity news = AppRun.follow(main, NewsActivity.class);
        // NewsActivity takes the exposition from the expoId extra, and 1001 is the one
        // openExposition opened.
        assertEquals(1001L, news.getIntent().getLongExtra("expoId", 0));

        // laidOut gives the list a 1080 by 20000 px area, so all rows are children that getChildAt
        // can reach.
        RecyclerView list = AppRun.laidOut(news.findViewById(R.id.news_list));
        List<String> rows = AppRun.texts(list);
        AppRun.print("news: " + rows);
        assertTrue(rows.toString(), rows.contains("Опубликована деловая программа"));
        assertTrue(rows.toString(), rows.contains("Открыта регистрация посетителей CeMAT RUSSIA 2027"));
        assertEquals("Опубликована деловая программа", // newest first
                ((TextView) list.getChildAt(0).findViewById(R.id.title1)).getText().toString());

        // The detail opens from the row's button and not from a click on the row. Idling lets the
        // fragment transaction commit before the lookup by tag.
        list.getChildAt(0).findViewById(R.id.aButton).performClick();
        ShadowLooper.idleMainLooper();
        NewsDetailFragment detail = (NewsDetailFragment) news.getSupportFragmentManager().findFragmentByTag("newsDialogFragment");
        assertNotNull(detail);
        assertEquals("Опубликована деловая программа", detail.titleView.getText().toString());
        // trim drops white space that may surround the body text.
        assertEquals("Более 30 сессий о складской логистике и автоматизации.", detail.bodyView.getText().toString().trim());
        // The date shows as day.month.two-digit year followed by hours:minutes.
        assertEquals("01.12.26 12:00", detail.dateView.getText().toString());
    }

    @Test
    public void broadcastsListOpensTheChosenStream() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.BROADCASTS);
        // Broadcasts shows a dialog and starts no activity, so the latest dialog is read instead
        // of a started intent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // A dialog's ListView is not laid out, so the adapter builds the row at position 1
        // directly. Its text is numbered from 1, which gives "2." for position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2. Трансляция форума складской логистики", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // performItemClick runs the list's item listener for position 1. The stream it starts from
        // main must carry 7202, the id of that second broadcast.
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent stream = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dranomex.cemat_russia.StreamingActivity", stream.getComponent().getClassName());
        assertEquals(7202L, stream.getLongExtra("broadcastId", 0));
    }

    @Test
    public void galleryImageOpensFullScreen() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.EXPO_GALLERY);
        ImageUrlActivity gallery = AppRun.follow(main, ImageUrlActivity.class);
        ShadowLooper.idleMainLooper();

        ViewPager2 pager = gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The previous button is hidden on the first page. After one tap of next the pager is on
        // page 1, the last of the two, so next is hidden as well.
        assertEquals(View.GONE, gallery.findViewById(R.id.imageButtonPrew).getVisibility());
        gallery.findViewById(R.id.imageButtonNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, gallery.findViewById(R.id.imageButtonNext).getVisibility());

        // ViewPager2's FragmentStateAdapter tags each page fragment with "f" followed by its item
        // id, which is how the second page's fragment is found.
        ImageFragment image = (ImageFragment) gallery.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(1));
        assertNotNull(image);
        // The page's arguments carry the gallery item's id, and 8002 belongs to the second image.
        assertEquals(8002L, image.getArguments().getLong("expoGalleryId"));
        assertNotNull(image.getView().findViewById(R.id.touchImageView));
    }
}
