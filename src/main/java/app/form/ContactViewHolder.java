/*
 * Holds the child views of one item_contact row, looked up once when the holder is created, so
 * ContactAdapter.bindItem can set them on every rebind without further findViewById calls.
 */
package app.form;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * All fields are public and written only in the constructor; the adapter reads and mutates them
 * directly.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView roleView;
        public TextView addressView;
        public TextView whatsappView;
        public TextView telegramView;
        public TextView phoneView;
        public TextView callView;
        public ImageView avatarView;
        public ImageButton expandButton;
        public Button detailsButton;
        public View dividerView;
        public View emailRow;
        public View phoneRow;
        public View callRow;
        public View whatsappRow;
        public View telegramRow;

        public ContactViewHolder(View v) {
            super(v);

            // The divider is shown only when the bound contact has at least one contact channel.
            dividerView = v.findViewById(R.id.divider);

            nameView = v.findViewById(R.id.text_name);
            // The avatar uses the image_exposition id shared with other row layouts.
            avatarView = v.findViewById(R.id.image_exposition);

            // Shows the contact's post, despite the text_company id.
            roleView = v.findViewById(R.id.text_company);
            // Holds the email address text; emailRow is the container that is shown or hidden
            // around it.
            addressView = v.findViewById(R.id.text_email);
            phoneView = v.findViewById(R.id.text_phone);
            callView = v.findViewById(R.id.text_call);
            expandButton = v.findViewById(R.id.btn_expand);
            whatsappView = v.findViewById(R.id.text_whatsapp);
            telegramView = v.findViewById(R.id.text_telegram);

            detailsButton = v.findViewById(R.id.btn_details);

            // These row containers are toggled as whole units, and their visibility is read back
            // to decide whether the expand button is shown.
            emailRow = v.findViewById(R.id.row_email);
            whatsappRow = v.findViewById(R.id.row_whatsapp);
            telegramRow = v.findViewById(R.id.row_telegram);
            phoneRow = v.findViewById(R.id.row_phone);
            callRow = v.findViewById(R.id.row_call);
        }
    }
