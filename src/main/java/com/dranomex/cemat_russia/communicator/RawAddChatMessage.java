/*
 * Answer to sending a chat message: a new message id defaulting to -1, and a file string
 * defaulting to empty.
 */
package com.dranomex.cemat_russia.communicator;

public class RawAddChatMessage extends RawApiAnswer
{
	public int chat_msg_id = -1;
	public String file = "";
}
