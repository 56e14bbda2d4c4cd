/*
 * Mutable record for one favourite company, pairing an expo id with a company id, with a local row
 * id and a trash flag. FavCompanyDao reads and writes rowId, id, expoId, companyId and trash.
 */
package app.db2;

public class FavCompany {
    /**
     * Left at 0, toValues writes no "_id", so SQLite chooses the key.
     */
    public long rowId;
    public long id;
    public long extraId;
    public boolean trash;
    public long expoId;
    public long companyId;

    public FavCompany() {
    }

    /**
     * Sets only the pair; id and rowId stay 0 and trash stays false.
     */
    public FavCompany(long expoId, long companyUserId) {
        this.expoId = expoId;
        this.companyId = companyUserId;
    }


    public long getId() {
        return this.id;
    }

    public long getCompanyId() {
        return this.companyId;
    }

    public long getExpoId() {
        return this.expoId;
    }

    public long getRowId() {
        return this.rowId;
    }

    public boolean isTrash() {
        return this.trash;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setExtraId(long id) {
        this.extraId = id;
    }

    public void setExpoId(long expoId) {
        this.expoId = expoId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }


}
