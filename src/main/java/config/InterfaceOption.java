/*
 * Holds an option type together with its menu visibility. Both are set by the constructor and can
 * be replaced later through setters.
 */
package config;

/**
 * "Options" in API for further availability to the application
 **/
public class InterfaceOption {
    private MenuVisibility mVisibility;
    private InterfaceOptionType mInterfaceOptionType;

    /**
     * Both values are stored as given, with no null check.
     */
    public InterfaceOption(MenuVisibility visibility, InterfaceOptionType interfaceOptionType) {
        mVisibility = visibility;
        mInterfaceOptionType = interfaceOptionType;
    }

    public MenuVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MenuVisibility visibility) {
        mVisibility = visibility;
    }

    public InterfaceOptionType getInterfaceOptionType() {
        return mInterfaceOptionType;
    }

    public void setInterfaceOptionType(InterfaceOptionType interfaceOptionType) {
        mInterfaceOptionType = interfaceOptionType;
    }
}
