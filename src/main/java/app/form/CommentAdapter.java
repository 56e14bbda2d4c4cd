/*
 * Renders a program session's comment thread in a list: each top-level question is followed by its
 * replies, and rows are styled so that a question and its replies read as one card. The owning
 * fragment builds the flattened item list and the map from parent id to replies, then creates a
 * new adapter each time it reloads. Row buttons call back into the fragment: replying opens its
 * reply dialog, and deleting hides the item in the store, reloads the comments and starts an
 * upload. The adapter stores its confirmation dialog in the fragment's currentDialog so the
 * fragment can dismiss it later.
 */
package app.form;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.config.FeatureFlags;

import app.db2.ProgramQuestion;
import app.db2.ProgramQuestionStore;

/**
 * Supplies two row layouts, one for questions and one for replies. The layout is chosen by whether
 * an item has a positive parent id, and rounded corners are picked from the item's place in its
 * thread.
 */
class CommentAdapter extends BaseAdapter {
    /**
     * Display order as built by loadComments: each top-level item is followed directly by its
     * replies, for example [A, C, D, B] where C and D answer A.
     */
    final ArrayList items;
    /**
     * Maps a parent's server id to its replies in display order. The map is a raw type, so every
     * read needs a cast to ArrayList<ProgramQuestion>.
     */
    final LinkedHashMap repliesByParent;
    /**
     * When true, the reply button appears on synced top-level items and the delete button appears
     * on every item.
     */
    final boolean isSpeaker;
    /**
     * Already in pixels; the fragment converts 16dp before passing it in.
     */
    final int cornerRadius;
    final ExpoProgramItemDetailsFragment owner;
    final ProgramQuestionStore store;

    CommentAdapter(ExpoProgramItemDetailsFragment owner, ArrayList items,
                   LinkedHashMap repliesByParent,
                   boolean isSpeaker, int cornerRadius, ProgramQuestionStore store) {
        this.owner = owner;
        this.items = items;
        this.repliesByParent = repliesByParent;
        this.isSpeaker = isSpeaker;
        this.cornerRadius = cornerRadius;
        this.store = store;
    }

    // есть ли ответы на вопрос
    public boolean hasReplies(int position) {
        // Looks the item up by its own server id. The map's keys are only positive parent ids, so
        // an item that has no positive id, such as an unsynced comment, always gets false.
        ProgramQuestion question = (ProgramQuestion)getItem(position);
        if ( repliesByParent.get(question.getProgramQuestionId())!= null )
            if ((ArrayList<ProgramQuestion>)repliesByParent.get(question.getProgramQuestionId())!= null )
                return (((ArrayList<ProgramQuestion>)repliesByParent.get(question.getProgramQuestionId())).size() > 0);
        return false;
    }

    // является ли последним в ответе
    public boolean isLastReply(int position) {
        ProgramQuestion question = (ProgramQuestion)getItem(position);
        // Called only for replies. It relies on the reply being present in the list stored under
        // its parent id. For a list [C, D], D has index 1, which equals size-1, so it is last; C
        // is not.
        ArrayList<ProgramQuestion> reply = ((ArrayList<ProgramQuestion>)repliesByParent.get(question.getPidQuestion()));
        int index = reply.indexOf(question);
        return index== reply.size()-1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        ProgramQuestion question = (ProgramQuestion) getItem(position);
        return question.getRecordId();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle a question row only for a question and a reply row
        // only for a reply, so a reused convertView already has the right layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ProgramQuestion question = (ProgramQuestion) getItem(position);
        // 1 means reply (positive parent id) and 0 means top-level question. This must stay
        // consistent with the layout choice in getView.
        return question.getPidQuestion() > 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // populate data from the object
        ProgramQuestion current = (ProgramQuestion) getItem(position);
        boolean isReply = current.getPidQuestion() > 0;

        final View cView;

        // A reused view keeps the layout it was inflated with; the view types ensure it matches
        // the item kind.
        if (convertView != null)
        {
            cView = convertView;
        }
        else {
            if (isReply) {
                cView = LayoutInflater.from(owner.context).inflate(R.layout.item_comment_reply,
                        parent, false);
            } else {
                cView = LayoutInflater.from(owner.context).inflate(R.layout.item_comment,
                        parent, false);
            }
        }

        TextView messageText = (TextView) cView.findViewById(R.id.title);
        TextView userText = (TextView) cView.findViewById(R.id.name);
        TextView dateText = (TextView) cView.findViewById(R.id.date);
        Button replyButton = (Button) cView.findViewById(R.id.replyButton);

        Button deleteButton = (Button) cView.findViewById(R.id.deleteButton);
        // Speakers can delete any item; other users see the delete button only on items whose user
        // id equals the current user's.
        deleteButton.setVisibility((!isSpeaker) && (current.getUserId() != owner.mainInterface.getCurrentUserId())
                ?View.GONE :  View.VISIBLE );

        // Shown only for a top-level item with a positive server id when the viewer is a speaker.
        // The new reply stores this id as its parent, so an unsynced question cannot be answered
        // yet.
        replyButton.setVisibility((!isReply)&&(isSpeaker)&&(current.getProgramQuestionId()>0) ?
                View.VISIBLE : View.GONE);
        userText.setText(current.getAuthorName());

        // The time zone is fixed, so the same timestamp shows the same clock time on any device.
        // The pattern gives an unpadded day, two-digit month and year, and a 24-hour time.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("d.MM.yy HH:mm", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

        dateText.setText(dateFormat.format(new Date((current.getCreated()))));

        messageText.setText(current.getQuestionText());

        // создать градиентный фон
        GradientDrawable drawable = new GradientDrawable(
                              GradientDrawable.Orientation.TOP_BOTTOM,
                          new int[] {
                              owner.context.getResources().getColor(R.color.white50),
                              owner.context.getResources().getColor(R.color.white50)
                          });
        ConstraintLayout backLayout = (ConstraintLayout) cView.findViewById(R.id.questionLayout);

        // Top padding for the row's table view. It stays 0 for replies so they attach to the card
        // above; a new thread gets 20 pixels of space.
        int marginTop = 0;
        // если это вопрос и имеются ответы
        if (hasReplies(position)) {
            // Eight values, as x/y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Rounding only the top opens a card that its replies continue.
            drawable.setCornerRadii(new float[] {
                    cornerRadius, cornerRadius, // top left
                    cornerRadius, cornerRadius, // top right
                    0, 0, // bottom right
                    0, 0 // bottom left
            });
            marginTop = 20;
        }
        else
            // это именно ответ
            if (isReply ) {
              // если это последний ответ
              if (isLastReply(position)) {
                  // Only the last reply rounds the bottom corners, which closes the card. Middle
                  // replies stay square so the rows join.
                  drawable.setCornerRadii(new float[] {
                          0, 0, // top left
                          0, 0, // top right
                          cornerRadius, cornerRadius, // bottom right
                          cornerRadius, cornerRadius // bottom left
                  });
              } else
                  drawable.setCornerRadii(new float[] {
                          0, 0, // top left
                          0, 0, // top right
                          0, 0, // bottom right
                          0, 0 // bottom left
                  });
        }
            else
        {
            // просто вопрос, ответы отсутствуют
            drawable.setCornerRadii(new float[] {
                    cornerRadius, cornerRadius, // top left
                    cornerRadius, cornerRadius, // top right
                    cornerRadius, cornerRadius, // bottom right
                    cornerRadius, cornerRadius // bottom left
            });
            marginTop = 20;
        }
        // The alternative design uses prepared drawables that follow the same top, middle, bottom
        // and single scheme. The GradientDrawable built above is then not applied.
        if (FeatureFlags.isAlternativeDesign()) {
            Drawable bk = null;
            if (hasReplies(position)) {
                bk = ResourcesCompat.getDrawable(owner.context.getResources(), R.drawable.rounded_card_top, null);
            } else
                // это именно ответ
                if (isReply ) {
                    // если это последний ответ
                    if (isLastReply(position)) {
                        bk = ResourcesCompat.getDrawable(owner.context.getResources(), R.drawable.rounded_card_bottom, null);
                    } else
                        bk=  ResourcesCompat.getDrawable(owner.context.getResources(), R.drawable.rounded_card_middle, null);
                    marginTop = 0;
                }
                else
                {
                    // просто 1 вопрос, ответы отсутствуют
                    bk = ResourcesCompat.getDrawable(owner.context.getResources(), R.drawable.rounded_card, null);
                }
            // Whichever background was chosen replaces any background left on a recycled row.
            backLayout.setBackground(bk);
        } else
            backLayout.setBackground(drawable);


        // верхний отступ карточки
        cView.findViewById(R.id.table).setPadding(0, marginTop, 0, 0);

        // Passes this item's server id, which the fragment's reply dialog stores as the new
        // reply's parent id.
        replyButton.setOnClickListener(v -> {
            owner.showReplyDialog(current.getProgramQuestionId());
        });
        // Asks for confirmation, quoting the item's text below the prompt, before anything is
        // changed.
        deleteButton.setOnClickListener(v -> {

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(owner.context);

            String deletePrompt = owner.context.getResources().getString(R.string.strDeleteComment);

            String message =  deletePrompt + "\n\n" + "\"" +current.getQuestionText() + "\"";

            builder.setMessage(message);

            // Add the buttons
            builder.setPositiveButton(R.string.strOK,
                    (DialogInterface.OnClickListener) (dialog, which) -> {
                    // The order matters. The item is hidden in the store first, so that
                    // loadComments, which rebuilds the list from the store's visible items, no
                    // longer shows it. Then the API service is started with UPLOAD_DATA to push
                    // the change.
                    store.hideQuestion(current);
                    owner.loadComments();
                    // выгружать данные на сервис
                        owner.context.startService(new Intent(owner.context, ServiceDranomexApi.class)
                                .putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                                }
                              );
            builder.setNegativeButton(R.string.strCancel, (DialogInterface.OnClickListener) null);

            // Stored on the fragment, which dismisses it in onPause or before it opens its own
            // comment or reply dialog.
            owner.currentDialog = builder.show();
        });

        return cView;
    }
}
