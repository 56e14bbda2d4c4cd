/*
 * Turns either plain text or a contact bundle into the string to encode, fixed once in the
 * constructor, and renders it on demand with ZXing as a square black-on-white bitmap. For a
 * contact, the name, the phones under ContactKeys.KEYS, the e-mail and the URL are joined into one
 * MECARD record, skipping empty values. The format and the requested side length are also fixed at
 * construction. encodeBitmap can be called again and builds a new bitmap each time.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text or a contact (type "CONTACT_TYPE": name, phones under ContactKeys.KEYS, e-mail and
 * "URL_KEY" from the bundle, as a MECARD) into a square QR code bitmap.
 */
public class QrEncoder {

    public static final String CONTACT_TYPE = "CONTACT_TYPE";
    public static final String URL_KEY = "URL_KEY";

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QrEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        // BarcodeFormat.valueOf throws IllegalArgumentException for a name that is not a constant
        // of the enum. QRCodeWriter only accepts QR_CODE.
        this.format = format != null ? BarcodeFormat.valueOf(format) : BarcodeFormat.QR_CODE;
        this.dimension = dimension;
        // A contact type with a null bundle falls back to the plain data, as does any other type.
        if (CONTACT_TYPE.equals(type) && bundle != null) {
            this.contents = buildMeCard(bundle);
        } else {
            this.contents = data;
        }
    }

    private static String buildMeCard(Bundle bundle) {
        // With only a name "Ann" and a first phone "123", the result is "MECARD:N:Ann;TEL:123;;",
        // where the last ';' closes the record.
        StringBuilder sb = new StringBuilder("MECARD:");
        append(sb, "N", bundle.getString(ContactsContract.Intents.Insert.NAME));
        for (String key : ContactKeys.KEYS) append(sb, "TEL", bundle.getString(key));
        append(sb, "EMAIL", bundle.getString(ContactsContract.Intents.Insert.EMAIL));
        append(sb, "URL", bundle.getString(URL_KEY));
        return sb.append(';').toString();
    }

    private static void append(StringBuilder sb, String field, String value) {
        if (TextUtils.isEmpty(value)) return;
        // The value is trimmed first, then each backslash, colon or semicolon gets a backslash in
        // front, so " a;b " is written as "a\;b".
        sb.append(field).append(':').append(value.trim().replaceAll("([\\\\:;])", "\\\\$1")).append(';');
    }

    public Bitmap encodeBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets text outside ISO-8859-1, such as Cyrillic names, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(contents, format, dimension, dimension, hints);
        // The size is taken from the matrix rather than from dimension, so the pixel array always
        // matches what the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with a width of 200, module (3, 2) lands at 2 * 200 + 3 = 403.
                // Set modules are opaque black and the rest opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
