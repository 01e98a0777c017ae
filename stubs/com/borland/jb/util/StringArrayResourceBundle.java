// Stand-in for the maker's com.borland.jb.util.StringArrayResourceBundle, which no registry
// serves: a ResourceBundle whose texts a subclass puts in 'strings', read by index or by the
// index written as a key.
package com.borland.jb.util;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class StringArrayResourceBundle extends ResourceBundle {

    protected String[] strings;

    /** The text at this index. */
    public String getString(int index) {
        return strings[index];
    }

    protected Object handleGetObject(String key) {
        try {
            return strings[Integer.parseInt(key)];
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    public Enumeration<String> getKeys() {
        Vector<String> keys = new Vector<String>();
        for (int i = 0; i < strings.length; i++)
            keys.addElement(String.valueOf(i));
        return keys.elements();
    }
}
