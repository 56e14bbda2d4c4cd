/*
 * Result, message, error code and time fields shared by the Raw answer classes extending this one;
 * all default to empty strings.
 */
package com.dranomex.cemat_russia.communicator;

public class RawApiAnswer
{
	public String RES = "";
	public String MESSAGE = "";
	public String ERR_CODE = "";
	public String TIME = "";
}
