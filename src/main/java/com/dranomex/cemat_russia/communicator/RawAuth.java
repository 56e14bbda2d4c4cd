/*
 * Package-private answer to authentication, adding a session id and an email.
 */
package com.dranomex.cemat_russia.communicator;

class RawAuth extends RawApiAnswer
{
	public String SID;
	public String EMAIL;
}
