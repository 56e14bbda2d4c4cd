/*
 * Completes a server-confirmed favorite toggle started in ProgramItemListener.onItemToggle. When
 * the server accepts, it writes the favorite to the session object and to the favorites table; in
 * every case it redraws the row.
 */
package app.form;

import com.dranomex.cemat_russia.communicator.RawApiAnswer;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.expo.screens.ExpoTourDialog;

import app.format.AppPrefs;

class ReminderCallback implements ExpoTourDialog.ConfirmListener {
    private final ProgramItemListener programItemListener;
    /**
     * The session captured when the toggle happened, so the write goes to that object even if the
     * list has changed since; position is used only for the redraw.
     */
    private final Session program;
    private final int position;

    ReminderCallback(ProgramItemListener programItemListener, Session program, int position) {
        this.programItemListener = programItemListener;
        this.program = program;
        this.position = position;
    }

    @Override
    public void onResult(boolean isReminded, RawApiAnswer answer, int requestType) {
        // A refused request changes nothing; the row is only redrawn.
        if (!isReminded) {
            programItemListener.scheduler.recyclerView.post(() -> programItemListener.scheduler.adapter.notifyItemChanged(position));
            return;
        }
        FavProgramDao programDao = new FavProgramDao(programItemListener.scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(programItemListener.scheduler.context).getDesiredLanguage());

        // requestType 1 registers and any other value unregisters. answer is not read.
        if (requestType == 1) { // register
            FavProgram favProgram = new FavProgram(programItemListener.scheduler.expo.getId(), program.getItemId());
            program.setFavorite(programItemListener.scheduler.expo.getId(), true);
            programDao.save(favProgram);
        } else {
            program.setFavorite(programItemListener.scheduler.expo.getId(), false);
            programDao.remove(programItemListener.scheduler.expo.getId(), program.getItemId());
        }
        // Posted to the recycler view so the adapter change runs on its message queue; no reminder
        // is scheduled on this path.
        programItemListener.scheduler.recyclerView.post(() -> programItemListener.scheduler.adapter.notifyItemChanged(position));
    }

    @Override
    public void onStart() {

    }
}
