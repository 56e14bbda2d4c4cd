package app.qrcode;

import android.provider.ContactsContract;

/**
 * Bundle keys of a contact's phone numbers, in order: main phone, second phone, third phone.
 */
public final class ContactKeys {

    /**
     * QrEncoder writes one TEL field per key in this order, so the main phone comes first in the
     * card.
     */
    public static final String[] KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE
    };

    private ContactKeys() {
    }
}
