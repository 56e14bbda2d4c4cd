package com.dranomex.cemat_russia.service;

import android.content.Context;
import android.content.Intent;

/**
 * Handlers take the receiving context and intent; any exception propagates to the caller.
 */
public interface CommandProcessor {
    void processCommand(Context context, Intent intent) throws Exception;
}
