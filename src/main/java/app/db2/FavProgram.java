/*
 * Plain record for one favourite-program row, carrying a local row id, a server id, the expo and
 * program ids and a trash flag. FavProgramDao fills it from the FavPrograms table and writes it
 * back there.
 */
package app.db2;

public class FavProgram {

	/**
	 * Ids start at -1 as the not-yet-set value; FavProgramDao writes _id only when localId is
	 * positive.
	 */
	private long localId = -1L;
	private long id = -1L;
	
	private long programId = -1L;
	private long expoId = -1L;

	@SuppressWarnings("unused")
	private long extra;
	@SuppressWarnings("unused")
	private long position = -1L;
	
	private boolean trash;

	public long getId() {
		return id;
	}

	public long getExpoId() {
		return expoId;
	}

	public long getLocalId() {
		return localId;
	}

	public long getProgramId() {
		return programId;
	}

	public boolean isTrash() {
		return trash;
	}

	public void setId(long value) {
		id = value;
	}

	public void setExtra(long value) {
		extra = value;
	}

	public void setExpoId(long value) {
		expoId = value;
	}

	public void setLocalId(long value) {
		localId = value;
	}

	public void setProgramId(long value) {
		programId = value;
	}

	public void setTrash(boolean value) {
		trash = value;
	}

	public void setPosition(long value) {
		position = value;
	}

	public FavProgram(long expoId, long programId) {
		this.expoId = expoId;
		this.programId = programId;
	}

	public FavProgram() {
	}
}
