/*
 * Holds the ResTable string bundle, loaded once when the class initializes.
 */
package com.borland.sqltools;

public class Res {
    final static com.borland.jb.util.StringArrayResourceBundle bundle =
        ( com.borland.jb.util.StringArrayResourceBundle)
        java.util.ResourceBundle.getBundle("com.borland.sqltools.ResTable");
}
