/*
 * Declares an empty class with no fields or methods.
 */
package com.tordabex.sandbox.modules.menus.main.utils;

public class MenuUtils {

}
