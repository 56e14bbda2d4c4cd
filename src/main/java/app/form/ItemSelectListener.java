/*
 * Callback reporting a chosen LocalMeet together with its list position.
 */
package app.form;

import app.db2.LocalMeet;

public interface ItemSelectListener {
    void onItemSelected(int position, LocalMeet item);
}
