/*
 * Defines a two-value enum, forward and backward, for moving between questions.
 */
package com.dranomex.cemat_russia.surveys.entities;

public enum QuestionDirection { forward, backward }
