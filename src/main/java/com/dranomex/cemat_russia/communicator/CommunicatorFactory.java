package com.dranomex.cemat_russia.communicator;

/**
 * Only place the concrete BackendCommunicator class is chosen.
 */
public class CommunicatorFactory
{
	/**
	 * Creates the backend communicator implementation.
	 */
	public static BackendCommunicator createBackendCommunicator() {
		// Each call returns a new instance; nothing is cached.
		return new BackendCommunicatorApi();
	}
}
