/*
 * Answer to adding a program question, with its new ID defaulting to -1.
 */
package com.dranomex.cemat_russia.communicator;

public class RawAddProgramQuestion  extends RawApiAnswer{
 public long ID = -1;
}
