/*
 * Carries one quest status string from an API answer, with no conversion.
 */
package com.dranomex.cemat_russia.communicator;

public class RawGetQuestStatus extends RawApiAnswer {
    public String QUEST_STATUS;
}
