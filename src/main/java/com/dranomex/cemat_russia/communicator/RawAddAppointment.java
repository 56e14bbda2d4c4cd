/*
 * Answer to adding an appointment, carrying the new id MMID, which defaults to -1.
 */
package com.dranomex.cemat_russia.communicator;

public class RawAddAppointment extends RawApiAnswer
{
	public long MMID = -1;
}
