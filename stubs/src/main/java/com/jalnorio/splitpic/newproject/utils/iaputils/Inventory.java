// Part of the billing stand-in: the user's owned items, of which the stand-in has none.
package com.jalnorio.splitpic.newproject.utils.iaputils;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
