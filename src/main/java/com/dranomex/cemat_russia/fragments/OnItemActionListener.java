/*
 * Callbacks for actions on a MeetCard list item; each passes the item's position and the card,
 * covering taps, contacts, tags, deletion and archive moves.
 */
package com.dranomex.cemat_russia.fragments;

import com.dranomex.cemat_russia.providers.MeetCard;

public interface OnItemActionListener {

    public void onActionTapCard(int position, MeetCard object);

    public void onActionTapContacts(int position, MeetCard object);


    public void onActionSelectTags(int position, MeetCard item);

    public void onActionDelete(int position, MeetCard item);

    public void onActionAddToArchive(int position, MeetCard item);

    public void onActionRemoveFromArchive(int position, MeetCard item);
}
