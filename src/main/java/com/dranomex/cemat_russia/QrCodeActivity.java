/*
 * Shows the current user's contact details as a QR code image. onCreate sets up a toolbar with a
 * back button and then calls showQrCode. That method packs the name, phones, email and website
 * from apiClient into a Bundle and passes it to QrEncoder, which builds a QR_CODE bitmap with size
 * 800 for the image view.
 */
package com.dranomex.cemat_russia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;

import app.qrcode.ContactKeys;
import app.qrcode.QrEncoder;

public class QrCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(
            final Bundle savedInstanceState
    ) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_activity);

        // Стиль элемента заголовка
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Кнопка назад в заголовке
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Устанавливаем текст заголовка
        actionBar.setTitle(R.string.NFC_READER_TITLE);

        this.showQrCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home button finishes the activity. Every item returns true, so super never sees
            // the event.
            finish();
        }

        return true;
    }

    void showQrCode() {

        Bundle bundle = new Bundle();
        // The name is the last name, a comma and the first name, with no space between them.
        bundle.putString(ContactsContract.Intents.Insert.NAME, this.apiClient.getLastName() + "," + this.apiClient.getFirstName());
        // The phone and the mobile phone go under the first two keys of ContactKeys.KEYS.
        bundle.putString(ContactKeys.KEYS[0], this.apiClient.getPhone());
        bundle.putString(ContactKeys.KEYS[1], this.apiClient.getMobilePhone());
        bundle.putString(ContactsContract.Intents.Insert.EMAIL, this.apiClient.getEmail());
        // The website is stored under the plain "URL_KEY" key, not a ContactsContract constant.
        bundle.putString("URL_KEY", this.apiClient.getWebsite());

        // The encoder receives a fixed text, the bundle, the "CONTACT_TYPE" type, the QR_CODE
        // format name and the size 800.
        QrEncoder generator = new QrEncoder(
                "Test QR-code encode",
                bundle,
                "CONTACT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                800
        );

        // If encoding fails, the exception is printed and the image view keeps its previous
        // content.
        try {
            Bitmap bmp = generator.encodeBitmap();
            ((ImageView) this.findViewById(R.id.qr_code_image)).setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
