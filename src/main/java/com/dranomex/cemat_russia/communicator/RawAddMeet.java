/*
 * Answer to adding a meet, with the new MEET_ID defaulting to -1.
 */
package com.dranomex.cemat_russia.communicator;

public class RawAddMeet extends RawApiAnswer
{
	public long MEET_ID = -1;
}
