package com.dranomex.cemat_russia;

/**
 * Standalone self-registration screen of the registration desk.
 */
public class SelfRegistrationActivity extends BaseActivity {
}
