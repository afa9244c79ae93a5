/*
 * Declares an empty class with no fields, methods or superclass besides Object.
 */
package com.jy.heguo.activity;

public class WXEntryActivity {
}
