import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.QrCodeActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.form.ItemSelectionHost;
import app.form.MainMenuFragment;
import config.AppointmentType;

/** The user's contact card (PROFILE tab) as a QR code and "About the exhibition" from the downloaded data. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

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
    public void profileTabShowsTheUsersCardAsQrCode() throws Exception {
        MainActivity main = run.openExposition();
        BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(3); // PROFILE, the 4th of BOTTOMMENU
        ShadowLooper.idleMainLooper();
        QrCodeActivity card = AppRun.follow(main, QrCodeActivity.class);

        assertEquals(main.getString(R.string.NFC_READER_TITLE), card.getSupportActionBar().getTitle().toString());
        ImageView image = card.findViewById(R.id.qr_code_image);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(800, bmp.getWidth());
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        // the signed-in account of the sample data
        assertEquals("MECARD:N:Смирнова,Анна;TEL:+7 900 000-00-01;EMAIL:visitor@example.com;;", text);
    }

    @Test
    public void aboutTheExhibitionShowsItsDescriptionAndContacts() {
        MainActivity main = run.openExposition();
        Fragment menuFragment = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(String.valueOf(menuFragment), menuFragment instanceof MainMenuFragment);
        RecyclerView recycler = menuFragment.getView().findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        String about = AppointmentType.PAGEEXPO.getTitle(RuntimeEnvironment.getApplication());
        View row = null;
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (AppRun.texts(recycler.getChildAt(i)).contains(about)) row = recycler.getChildAt(i);
        assertNotNull(about + " not in " + AppRun.texts(recycler), row);
        row.performClick();
        ShadowLooper.idleMainLooper();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(String.valueOf(shown), shown instanceof ItemSelectionHost);
        List<String> page = AppRun.texts(shown.getView());
        assertTrue(page.toString(), page.contains("Международная выставка складской техники, оборудования и технологий для логистики"));
        assertTrue(page.toString(), page.contains("info@cemat.example.org"));
        assertTrue(page.toString(), page.contains("Москва, МВЦ «Крокус Экспо», павильон 1"));
        assertEquals(about, main.getSupportActionBar().getTitle().toString());
    }
}
