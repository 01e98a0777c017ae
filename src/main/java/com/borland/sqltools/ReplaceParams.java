/*
 * Substitutes HTTP request parameters into a query string wherever a colon-prefixed name appears.
 */
package com.borland.sqltools;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ReplaceParams {

    static void runDemo(String[] args) {
        Properties p = new Properties();
        p.put("hello","good bye");
    }

    /**
     * Each ':' starts a name that ends at the nearest space, ';' or '<', or at the end of the
     * string. If the request has that parameter, the colon and name are replaced by its value and
     * scanning resumes after the value; otherwise the colon is skipped. Example: where id=:id;
     * with id=7 becomes where id=7;.
     */
    public static String replace(String orig,
                           HttpServletRequest req) {
        int pos=-1;

        while (pos < orig.length()) {
            pos = orig.indexOf(":", pos);
            if (pos < 0)
                break;
            int sp = orig.indexOf(" ", pos),
                semi = orig.indexOf(";", pos),
                end = semi != -1 && (semi < sp || sp == -1) ? semi : sp;
            int ltb = orig.indexOf("<", pos);
            end = ltb != -1 && (ltb < end || end ==-1)  ? ltb : end;
            if (end < 0)
                end = orig.length();
            String key = orig.substring(pos+1, end);
            String value = req.getParameter(key);
            if (value != null) {
                orig = orig.substring(0, pos) + value + orig.substring(end);
                pos += value.length();
            }
            else
                pos ++;
        }
        return orig;
    }

}
