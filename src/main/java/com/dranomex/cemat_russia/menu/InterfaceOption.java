package com.dranomex.cemat_russia.menu;

/**
 * "Options" in API for further availability to the application
 **/
public class InterfaceOption {
    /**
     * Visibility assigned to an option read from the API.
     */
    private MainMenuItemVisibility mVisibility;
    /**
     * Which option key this entry controls.
     */
    private InterfaceOptionType mInterfaceOptionType;

    public InterfaceOption(MainMenuItemVisibility visibility, InterfaceOptionType interfaceOptionType) {
        mVisibility = visibility;
        mInterfaceOptionType = interfaceOptionType;
    }

    public MainMenuItemVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MainMenuItemVisibility visibility) {
        mVisibility = visibility;
    }

    public InterfaceOptionType getInterfaceOptionType() {
        return mInterfaceOptionType;
    }

    public void setInterfaceOptionType(InterfaceOptionType interfaceOptionType) {
        mInterfaceOptionType = interfaceOptionType;
    }
}
