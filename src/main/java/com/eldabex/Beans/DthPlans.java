package com.eldabex.Beans;

/**
 * One DTH plan: the same fields as an offer, all Strings for the plan filter. A type of its own,
 * as the plan adapter takes DTH plans through a constructor of their own.
 */
public class DthPlans extends OfferData {
}
