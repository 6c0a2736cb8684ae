// Part of the billing stand-in: one bought item. The stand-in never makes one.
package com.jalnorio.splitpic.newproject.utils.iaputils;

public class Purchase {
}
