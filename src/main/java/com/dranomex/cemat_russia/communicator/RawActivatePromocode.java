/*
 * Answer to a promo code activation; it adds nothing to the common fields.
 */
package com.dranomex.cemat_russia.communicator;

public class RawActivatePromocode extends RawApiAnswer
{
}
