/*
 * Reads XML-like input that configures and runs SQL queries. parseAndExecute walks the text one
 * '<'…'>' span at a time, tokenizes each span with a ParseXMLInput instance, and copies every
 * attribute of every ordinary tag into one Properties, with later values replacing earlier ones.
 * When it meets a tag named query and a RunSQL is supplied, it takes the text up to the matching
 * closing tag as the statement. It hands the accumulated properties to the RunSQL and runs the
 * statement against the writer, so attributes of tags after a query only affect later queries. The
 * class also carries its own copy of the same character state machine as ParseXMLInput.
 */
package com.borland.sqltools;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

//  Just  for demo or maybe debugging...
//  Currently, reads in XML tag attributes,  pairs up values and returns the
//  pairs as properties.

public class XMLInput {
    String text;
    Hashtable attributes;
    StringBuffer buffer;

//  parse state
    int    state,
           pos;
    String attrValue,
           attrName,
           tagName=null;

    int    lastIndex,
           mark,
           count,
           depth,
           offset,
           index,
           flags;

    /**
     * TAG_KEY must equal ParseXMLInput.TAG_KEY, because parseAndExecute looks this key up in
     * tables built by ParseXMLInput.
     */
    final static String
        QUERY_TAG = "query",
        TAG_KEY = "BORLANDTAG$$$";

    XMLInput() {
        pos = 0;
        state = 0;
        attributes = new Hashtable();
        buffer = new StringBuffer(200);
    }

    /**
     * Works like ParseXMLInput.parse. State 0 waits for '<', state 2 reads the tag name, state 4
     * an attribute name, and states 5 and 6 an unquoted or quoted value. State 3 decides, after
     * spaces, between another attribute and the closing '>'. Results accumulate in the shared
     * table until clear(), and state survives between calls.
     */
    public Hashtable parse(String text, int from) {
        this.text = text;
        this.pos = from;
        while (pos<this.text.length()) {
            switch (state) {
            case 0:    // loking for <
                while ((pos < this.text.length()) &&
                       (this.text.charAt(pos) != '<')) {
                    pos++;
                }
                state = 1;
                break;
            case 1:    // have <
                pos++;
                skipSpaces();
                state = 2;
                break;
//  if tag name set,  reset buffer.
            case 2:
                buffer.setLength(0);
                while ((pos < this.text.length()) && (state == 2)) {
                    char c = this.text.charAt(pos);
                    if (c == '>') {
                        flushTagName();
                        pos++;
                        state = 0;
                    }
                    else if (c == ' ') {
                        flushTagName();
                        skipSpaces();
                        state = 3;
                    }
                    else {
                        buffer.append(c);
                        pos++;
                    }
                }
                break;
            case 3:  // after spaces, may have name or >
                skipSpaces();
                if (pos < this.text.length()) {
                    if (this.text.charAt(pos) == '>') {
                        pos++;
                        state = 0;
                    }
                    else
                        state = 4;
                }
                break;
            case 4:  // scan attr name
                buffer.setLength(0);
                while (pos < this.text.length() && state == 4) {
                    char c = this.text.charAt(pos);
                    if ((c == '=') ||
                        (c == ' ') ||
                        (c == '>'))
                    {
                        flushAttrName();
                        skipSpaces();
                        if (c == '=') {
                            pos++;
                            skipSpaces();
                            state = 5;
                        }
                        else {
                            // A name followed by a space or '>' is recorded with an empty value.
                            // If '=' follows later, state 4 runs again with an empty buffer, keeps
                            // this attrName, and the value then overwrites the empty one.
                            attributes.put(attrName, "");
                            state = 3;
                        }
                    }
                    else {
                        buffer.append(c);
                        pos++;
                    }
                }
                break;
            case 5:
                // Unquoted values stop at the first space or '>'; quoted values continue in state
                // 6 until the next double quote.
                if (pos<this.text.length() &&
                    (this.text.charAt(pos) == '\"')) {
                    pos++;
                    state = 6;
                }
                else {
                    while ((pos < this.text.length()) && (state == 5)) {
                        char c = this.text.charAt(pos);
                        if ((c == ' ') || (c == '>')) {
                            flushAttrValue();
                            attributes.put(attrName, attrValue);
                            skipSpaces();
                            if (c=='>') {
                                pos++;
                                skipSpaces();
                                state = 0;}
                            else {
                                skipSpaces();
                                state = 3;
                            }
                        }
                        else {
                            buffer.append(c);
                            pos++;
                        }
                    }
                }
                break;
            case 6:
                while ((pos < this.text.length()) && (state == 6)) {
                    char c = this.text.charAt(pos);
                    if ((c == '\"')) {
                        flushAttrValue();
                        attributes.put(attrName, attrValue);
                        skipSpaces();
                        if (c=='>') {
                            pos++;
                            skipSpaces();
                            state = 0;}
                        else {
                            if (c=='\"')
                                pos++;
                            skipSpaces();
                            state = 3;
                        }
                    }
                    else {
                        buffer.append(c);
                        pos++;
                    }
                }
                break;
            default:
                System.err.println("default:  can't happen");
                break;
            }   // end case
        }
        return (attributes);
    }

    /**
     * Only the table is emptied; state, pos and the remembered names stay as they are.
     */
    public void clear(){
        attributes.clear();
    }

    private void flushAttrValue() {
        attrValue = buffer.toString();
        buffer.setLength(0);
    }

    private void flushAttrName() {
        if (buffer.length() > 0) {
            attrName = buffer.toString();
            buffer.setLength(0);
        }
    }

    private void flushTagName() {
        if (buffer.length() > 0) {
            tagName = buffer.toString();
            attributes.put(TAG_KEY, tagName);
            buffer.setLength(0);
        }
    }

    private void skipSpaces() {
        while ((pos<this.text.length()) && (text.charAt(pos) == ' '))
            pos++;
    }

    /**
     * Passes null for the RunSQL and the writer, so the sample's query tag is detected but not
     * run; only the merged attributes are printed.
     */
    static void runDemo(String[] args) {
        String aText =
            "<?xml version=\"1.0\" xsl-stylesheet=\"myfile\">" +
            "<borland:xmlservlet>   <connection driver=\"dstuff\" " +
            "url=\"ustuff\" readonly=\"true\"  file=\"fstuff\"/>  " +
            "<report type=\"xml\" heading=\"true\" output-type=\"" +
            "(content type)\" />  <user name=\"henry\" " +
            "password=\"rumpelstilskin\"/>  <query doc-element=\"" +
            "CURRENT ORDERS\" row-element=\"ORDER\" col-element=\"COL" +
            "\" nulls=\"true\"verbose=\"true\">    select num, " +
            "customer, total from ORDERS              where date > " +
            "date '06-01-00;  </query></borland:xmlservlet>";
        Properties props = XMLInput.parseAndExecute(aText, null, null);
        System.out.println("xml doc tag="+String.valueOf(props.getProperty("xml-tag")));
        System.out.println("driver="+String.valueOf(props.getProperty("driver")));
        System.out.println("url="+String.valueOf(props.getProperty("url")));
        System.out.println("file="+String.valueOf(props.getProperty("file")));
        System.out.println("readonly="+String.valueOf(props.getProperty("readonly")));
    }

    public static Properties parseAndExecute(String xml,
                                             RunSQL sql,
                                             BufferedWriter writer )  {
        Properties props = new Properties();
        ParseXMLInput parser = new ParseXMLInput();
        String key;
        // indexOf treats the starting -1 as 0, and each iteration then advances one past the '<'
        // just handled.
        int start = -1;
        while (start < xml.length()) {
// 1. find the tag
            start = xml.indexOf("<", start);
            if (start < 0)
                break;
            int idx = xml.indexOf(">", start);
            if (idx < 0)
                break;
// 2. set the attributes of the tag into sql config, run query if
// if the tag is 'query'
            parser.clear();
            Hashtable properties = parser.parse(xml.substring(start, idx + 1), 0);
            // For the declaration, the raw tag text is stored under xml-tag and none of its
            // attributes are kept.
            if (isXmlDecl(properties)) {
                key = (String)properties.get(TAG_KEY);
                if (key != null && key.startsWith("?xml"))
                    props.put("xml-tag", xml.substring(start, idx + 1));
            } else {
                Enumeration keys = properties.keys();
                // Set only when this tag's name is exactly query in lower case. Tag names
                // themselves are never copied; only attributes are.
                boolean query = false;
                while (keys.hasMoreElements()) {
                    Object o = keys.nextElement();
                    if (o.equals(TAG_KEY) ) {
                         if (((String)properties.get(o)).equals(QUERY_TAG))
                             query = true;
                    } else
                        props.put(o, properties.get(o));
                }
                // Properties are pushed into the RunSQL before every query, so a connection or
                // user tag must come before the query tag it applies to.
                if (query && sql != null) {
                    key = pullQuery(xml, idx + 1);
                    sql.setProperties(props);
                    sql.runSQLQuery(key, writer);
                }
            }
            start++;
        }
        return props;
    }

    /**
     * Returns the text from index from up to, but not including, the first '<' that opens a
     * closing query tag, or everything to the end if there is none. Example: for " select x;
     * </query>" it returns " select x; " with its spaces. Any other '<', such as a comparison, is
     * passed over.
     */
    public static String pullQuery(String xml, int from) {
        int start = from;
        while (from < xml.length()) {
            int idx = xml.indexOf("<", from);
            if (idx < 0)
                return xml.substring(start);
            if (idx > 0 && isClosingQuery(xml, idx))
                return xml.substring(start, idx);
            from = idx + 1;
        }
        return xml.substring(start);
    }

    /**
     * from points at '<'. Spaces after it are skipped, and the rest is matched case-insensitively
     * against /query, so < /QUERY> also counts.
     */
    private static boolean isClosingQuery(String str, int from) {
        from++;
        while (str.charAt(from) == ' ')
            from++;
        return str.substring(from).toLowerCase().startsWith( '/' + QUERY_TAG );
    }


    private static boolean isXmlDecl(Hashtable props) {
        // A declaration is any tag whose name is longer than one character and begins with '?'.
        String tag = (String)props.get(XMLInput.TAG_KEY);
        return (tag.length() > 1) && (tag.charAt(0) == '?');
    }

};
