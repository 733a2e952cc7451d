package com.brarolix.InAppBilling.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the billing service reports as owned.
 */
public class Inventory
{
	List<Purchase> mPurchases;
	
	Inventory(List<Purchase> purchases)
	{
		mPurchases = purchases;
	}
	
	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchases);
	}
}
