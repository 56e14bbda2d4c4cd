/*
 * Gallery entry tied to one exposition and a named group; Clear resets the base fields, then sets
 * the expo id to -1 and blanks the group name.
 */
package com.dranomex.cemat_russia.providers;

public class ExpoGallery extends Gallery {
    private long mExpoId;
    private String mGroupName;

    @Override
    public void Clear(){
        super.Clear();
        mExpoId = -1;
        mGroupName = "";
    }

    public long getExpoId() {
        return mExpoId;
    }

    public void setExpoId(long expoId) {
        mExpoId = expoId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }
}
