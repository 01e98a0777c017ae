/*
 * Extracts attribute name/value pairs from XML-like text without a full XML parser. The instance
 * parse method is a character state machine over the shared fields text, pos, state and buffer; it
 * records the tag name under TAG_KEY and each attribute in the attributes table. The static parse
 * cuts the input into one substring per '<'…'>' span and feeds each to a single reused instance
 * after clear(). It merges every tag's attributes into one Properties, so a name used in several
 * tags keeps the last value. An XML declaration is stored whole under the key ?xml instead of
 * being split into attributes.
 */
package com.borland.sqltools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

//  Just  for demo or maybe debugging...
//  Currently, reads in XML tag attributes,  pairs up values and returns the
//  pairs as properties.

public class ParseXMLInput {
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
     * Reserved key holding the tag name in the attributes table. XMLInput.TAG_KEY has the same
     * value, which lets XMLInput read tables produced here.
     */
    final static String TAG_KEY = "BORLANDTAG$$$";

    ParseXMLInput() {
        pos = 0;
        state = 0;
        attributes = new Hashtable();
        buffer = new StringBuffer(200);
    }

    /**
     * Runs the state machine from index from to the end of text and returns the shared attributes
     * table itself, so entries keep accumulating until clear(). The state field is not reset here
     * or by clear(), so each call continues in whatever state the previous one ended in. Example:
     * <report type="xml" heading> yields TAG_KEY to report, type to xml and heading to an empty
     * string.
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
                // The tag name runs until '>' or a space. If no name precedes '>', TAG_KEY stays
                // unset because flushTagName ignores an empty buffer.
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
                // An attribute name ends at '=', a space or '>', and a bare name gets an empty
                // value. With a space before '=', as in b = "x", b is first stored as empty and
                // state 3 then sees '='. This state finds an empty buffer, so attrName stays b and
                // the quoted value replaces the empty one.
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
                // A leading double quote switches to quoted scanning; otherwise the value runs
                // until the first space or '>' and cannot contain either.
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
                // Everything up to the next double quote is kept, including spaces and '>'; there
                // is no escape for a quote inside a value. The closing quote is consumed before
                // returning to state 3.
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

    public void clear(){
        // Empties only the attribute table; the parse state and the last tag and attribute names
        // are kept.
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
        // Only the space character is skipped; tabs and line breaks count as ordinary characters
        // in names and values.
        while ((pos<this.text.length()) && (text.charAt(pos) == ' '))
            pos++;
    }

    /**
     * Parses a fixed sample document and prints the declaration and a few connection attributes,
     * all read from the single merged Properties.
     */
    static void runDemo(String[] args) {
        String aText =
            "<?xml version=\"1.0\" xsl-stylesheet=\"myfile\">" +
            "<borland:xmlservlet>   <connection driver=\"dstuff\" " +
            "url=\"ustuff\" readonly=\"true\"  file=\"fstuff\"/>  " +
            "<report type=\"xml\" heading=\"true\" output-type=\"" +
            "(content type)\" />  <user name=\"henry\" " +
            "password=\"rumpelstilskin\">  <query doc-element=\"" +
            "CURRENT ORDERS\" row-element=\"ORDER\" col-element=\"COL" +
            "\" nulls=\"true\"verbose=\"true\">    select num, " +
            "customer, total from ORDERS              where date > " +
            "date '06-01-00;  </query></borland:xmlservlet>";
        Properties properties = ParseXMLInput.parse(aText);
        System.out.println("xml doc tag="+String.valueOf(properties.getProperty("?xml")));

        System.out.println("driver="+String.valueOf(properties.getProperty("driver")));
        System.out.println("url="+String.valueOf(properties.getProperty("url")));
        System.out.println("file="+String.valueOf(properties.getProperty("file")));
        System.out.println("readonly="+String.valueOf(properties.getProperty("readonly")));

    }

    public static Properties parse(String xml) {
        Properties props = new Properties();
        ParseXMLInput parser = new ParseXMLInput();
        String key;
        // start begins at -1, which indexOf treats as 0. After each tag it moves one past the '<'
        // so the next search finds the following tag, and a '<' with no later '>' ends the loop.
        int start = -1;
        while (start < xml.length()) {
            start = xml.indexOf("<", start);
            if (start < 0)
                break;
            int idx = xml.indexOf(">", start);
            if (idx < 0)
                break;
            parser.clear();
            // Each tag is parsed from its own substring starting at offset 0, and the clear()
            // before it keeps one tag's attributes from mixing with the previous tag's.
            Hashtable properties = parser.parse(xml.substring(start, idx + 1), 0);
            if (isXmlDecl(properties)) {
                // For the declaration, the raw tag text including its brackets is stored rather
                // than its attributes.
                key = (String)properties.get(TAG_KEY);
                if (key != null && key.startsWith("?xml"))
                    props.put("?xml", xml.substring(start, idx + 1));
            } else {
                Enumeration keys = properties.keys();
                while (keys.hasMoreElements()) {
                    Object o = keys.nextElement();
                    if (o.equals(TAG_KEY)) {
                        if (((String)properties.get(o)).startsWith("?xml"))
                            props.put("<?xml", xml.substring(start, idx + 1));
                    } else
                        props.put(o, properties.get(o));
                }
            }
            start++;
        }
        return props;
    }

    private static boolean isXmlDecl(Hashtable props) {
        // True when the tag name has at least two characters and starts with '?', as in ?xml.
        String tag = (String)props.get(ParseXMLInput.TAG_KEY);
        return (tag.length() > 1) && (tag.charAt(0) == '?');
    }

};
