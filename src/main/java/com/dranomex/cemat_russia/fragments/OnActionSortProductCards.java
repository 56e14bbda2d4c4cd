/*
 * Contract for a host that reports the current archive, sort and image-only settings of product
 * cards and takes sort and search requests.
 */
package com.dranomex.cemat_russia.fragments;

public interface OnActionSortProductCards {

    public int getIsArchived();

    public int getSortField();

    public int getSortDirection();

    public boolean getImageOnlyFilter();

    public void onActionSort(int sortField, int sortDirection, boolean filterIsActive);

    public void onActionSearch(String searchQuery);

    public void onActionSearch(int isArchivedFilter, int searchField, int sortField, boolean onlyWithImageField, String searchQuery);

}
