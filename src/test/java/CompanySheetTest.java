/*
 * Checks that a code read by the scanner reaches MainActivity as a result and opens the company
 * sheet. The test signs in and opens exposition 1001, then takes the for-result intent that
 * openScanner started and builds ReadQRActivity from it. It feeds a decoded result straight into
 * the scanner's private decode callback, reached by reflection, so no camera is needed. The
 * scanner's result intent is then delivered back to MainActivity, which shows the sheet as the
 * fragment tagged companyInfoDialogFragment once the company's data has loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.ReadQRActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.form.CompanyDetailFragment;

/** A scanned stand code (comp_id, item_id, expo_id) comes back to MainActivity and opens the company sheet. */
@RunWith(RobolectricTestRunner.class)
public class CompanySheetTest {

    /**
     * Built in setUp and closed in tearDown, so each test gets its own server and database.
     */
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
    public void scannedStandCodeOpensTheCompanySheet() throws Exception {
        MainActivity main = run.openExposition();

        // The scanner reads a stand's link for company 2001 (no item) at exposition 1001.
        main.openScanner();
        // openScanner starts the scanner for a result. This takes that request, whose intent
        // receiveResult needs later to match the reply to it.
        ShadowActivity.IntentForResult scanRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReadQRActivity.class.getName(), scanRequest.intent.getComponent().getClassName());
        ReadQRActivity scanner = Robolectric.buildActivity(ReadQRActivity.class, scanRequest.intent).setup().get();
        // The callback is a private field, so reflection is used to hand it a decoded code as if
        // the camera had read one.
        Field callbackField = ReadQRActivity.class.getDeclaredField("decodeCallback");
        callbackField.setAccessible(true);
        ((BarcodeCallback) callbackField.get(scanner)).barcodeResult(new BarcodeResult(
                new Result("https://expo.example.ru/stand?comp_id=2001&item_id=0&expo_id=1001", null, null, BarcodeFormat.QR_CODE), null));
        // The scanner parses the scanned text and puts comp_id into its result. The value 2001
        // comes from the comp_id parameter of that text.
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(2001, result.getIntExtra("comp_id", -1));
        // Delivers the reply as if the scanner had finished with RESULT_OK. The reply must carry
        // the same intent as the request it answers.
        shadowOf(main).receiveResult(scanRequest.intent, Activity.RESULT_OK, result);

        // The company sheet opens with the company's data from the download.
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("companyInfoDialogFragment") != null
                && ((CompanyDetailFragment) main.getSupportFragmentManager().findFragmentByTag("companyInfoDialogFragment")).getView() != null);
        // The sheet appears asynchronously, so the wait above checks both that the fragment exists
        // and that its view is created before its texts are read.
        CompanyDetailFragment sheet = (CompanyDetailFragment) main.getSupportFragmentManager().findFragmentByTag("companyInfoDialogFragment");
        List<String> shown = AppRun.texts(sheet.getView());
        AppRun.print("company sheet: " + shown);
        assertTrue(shown.toString(), shown.contains("Проектирование и монтаж фронтальных, набивных и мезонинных стеллажей."));
        // The stand is matched in the joined string because it may sit inside a longer text.
        assertTrue(shown.toString(), shown.toString().contains("A101")); // its stand
    }
}
