/*
 * Declares three no-argument, void operations, so implementers must hold whatever state they act
 * on.
 */
package com.dranomex.cemat_russia.userProfile;

public interface UserProfileManagerInterface {
    void save();
    void load();
    void clear();
}
