package com.dranomex.cemat_russia;

/**
 * Base of screens with their own toolbar (the scanner); the toolbar is set by the screen itself.
 */
public abstract class ToolbarActivity extends BaseActivity {
}
