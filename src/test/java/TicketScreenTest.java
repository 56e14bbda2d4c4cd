import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.NewsActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.TicketActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.db2.ExpoConfig;
import config.AppointmentType;

/** The ticket screen from the main menu: the ticket id as a QR code, the holder, and the PDFs the sync downloaded. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreenTest {

    /** The sample user's badge code in exposition 1001 (its visitor_code). */
    private static final String TICKET_ID = "V501A7C3E9F2D410";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** Taps the main menu row showing this text; returns the screen it started for request 901. */
    private static ShadowActivity.IntentForResult clickMenu(MainActivity main, String text) {
        // fragmentContainer holds the main menu fragment.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView recycler = f.getView().findViewById(R.id.recycler);
        // Lays the list out on a tall area so that every menu row has a child view to click.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (AppRun.texts(recycler.getChildAt(i)).contains(text)) {
                recycler.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
                while (shadowOf(main).getNextStartedActivity() != null) ; // this start and the earlier ones
                assertEquals(TicketActivity.class.getName(), next.intent.getComponent().getClassName());
                // MainActivity handles the result under request 901, which is why the ticket's
                // result is delivered back under that request below.
                assertEquals(901, next.requestCode);
                assertEquals(1001L, next.intent.getLongExtra("expoId", 0));
                return next;
            }
        throw new AssertionError(text + " not in " + AppRun.texts(recycler));
    }

    @Test
    public void ticketShowsItsIdAsQrCodeAndTheHolder() throws Exception {
        MainActivity main = run.openExposition();
        ShadowActivity.IntentForResult started = clickMenu(main, AppointmentType.TICKET.getTitle(run.app));
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, started.intent).setup().get();

        Bitmap bmp = ((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.touchImageView)).getDrawable()).getBitmap();
        // One int per pixel, read with the bitmap width as the row stride, as RGBLuminanceSource
        // expects.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // QRCodeReader.decode throws if no readable QR code is found, so a blank or damaged image
        // fails here.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        assertEquals(TICKET_ID, text);
        assertEquals("Смирнова Анна Игоревна", ((TextView) ticket.findViewById(R.id.ticket_holder)).getText().toString());
        assertEquals(run.app.getString(R.string.main_menu_item_ticket), ticket.getSupportActionBar().getTitle().toString());
        // Without the openPdf extra, no viewer is started.
        assertNull(shadowOf(ticket).getNextStartedActivity()); // no PDF without openPdf

        // The NEWS tab of its bottom bar closes it; MainActivity gets that tab as request 901's result and opens it.
        ((BottomNavigationView) ticket.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        assertTrue(ticket.isFinishing());
        // The ticket's result intent is passed back to main as the result of the original request.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(ticket).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketPdfAndBusinessCardOpenTheDownloadedFiles() throws Exception {
        MainActivity main = run.openExposition();
        ExpoConfig expo = main.getExposition();

        // TICKETEXT (named in the sample's menu config): the ticket screen with the ticket PDF over it.
        Intent intent = clickMenu(main, "Билет в PDF").intent;
        assertTrue(intent.getBooleanExtra("openPdf", false));
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        Intent view = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = expo.getTicketPdfFile(run.app);
        // Only the file name is compared, not the full URI.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/" + pdf.getName()));
        // ISO-8859-1 maps every byte to one character, so the ASCII marker can be found in the PDF
        // bytes without decoding errors.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("Ticket " + TICKET_ID + " / 1001"));

        // VCARDEXT: the same screen with the vCard PDF.
        intent = clickMenu(main, AppointmentType.VCARDEXT.getTitle(run.app)).intent;
        assertTrue(intent.getBooleanExtra("vcardPdf", false));
        // The vCard path does not also set openPdf, so exactly one file is opened.
        assertFalse(intent.getBooleanExtra("openPdf", false));
        ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        assertEquals(run.app.getString(R.string.main_menu_item_vcardext), ticket.getSupportActionBar().getTitle().toString());
        view = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File vcard = expo.getVcardFile(run.app);
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/" + vcard.getName()));
        assertTrue(new String(Files.readAllBytes(vcard.toPath()), StandardCharsets.ISO_8859_1).contains("vCard " + TICKET_ID + " / 1001"));
    }
}
