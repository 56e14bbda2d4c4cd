import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.QrCodeActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The user's contact card (PROFILE tab) as a QR code (the About page: InfoPagesTest). */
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
}
