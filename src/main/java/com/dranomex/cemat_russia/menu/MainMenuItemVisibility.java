package com.dranomex.cemat_russia.menu;

/**
 * Visibility rule shared by menu items and sections.
 */
public enum  MainMenuItemVisibility {

    TRUE, // показываем, даже если пустой
    FALSE, // не показываем
    AUTO; // показываем по дата.сстатус > 0 или если пустой, то не показываем

}
