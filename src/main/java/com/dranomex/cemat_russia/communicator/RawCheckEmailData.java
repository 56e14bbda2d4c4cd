/*
 * Answer to an email check, with four string fields, all empty by default.
 */
package com.dranomex.cemat_russia.communicator;

public class RawCheckEmailData extends RawApiAnswer
{
	public String data_exists = "";
	public String email_exists = "";
	public String email_valid = "";
	public String view_msg = "";
}
