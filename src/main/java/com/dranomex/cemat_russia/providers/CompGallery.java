/*
 * A gallery entry tied to a company; Clear() resets the inherited fields and then sets the company
 * id to -1.
 */
package com.dranomex.cemat_russia.providers;

public class CompGallery extends Gallery {
	private long mCompanyId;

	@Override
	public void Clear() {
        super.Clear();
        mCompanyId = -1;
	}

	public long getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(long compId){
		mCompanyId = compId;
	}
}
