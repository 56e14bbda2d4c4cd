/*
 * Answer to adding a meet extension: a new id defaulting to -1, plus a file string.
 */
package com.dranomex.cemat_russia.communicator;

public class RawAddMeetExt extends RawApiAnswer
{
	public int meet_ext_id = -1;
	public String file = "";
}
