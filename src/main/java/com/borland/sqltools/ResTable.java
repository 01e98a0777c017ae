/*
 * Supplies the command-line help text and one error message as a string-array resource bundle,
 * which Res loads by name.
 */
package com.borland.sqltools;

/**
 * Res looks this class up through ResourceBundle.getBundle by its fully qualified name, so
 * renaming or moving it breaks Res.
 */
public class ResTable extends com.borland.jb.util.StringArrayResourceBundle {

    public ResTable() {
	// Order matters: entries 0 to 32 are the help lines addressed by JSQLHelp1 to JSQLHelp33 in
	// ResIndex, and entry 33 is the missing-name message at JSQLMissingName. Every entry except
	// the last ends with its own newline, and section headings end with two, so the lines print as
	// they are. Inserting or removing an entry shifts every later index.
	strings = new String[] {
            "  jsql [options] \n",
            "  jsql [options] (SQL or XML file) \n",
            "  COMMAND LINE OPTIONS\n\n",
            "     -d  (driver)           specify any JDBC driver\n",
            "     -u  (url)              specify any JDBC url\n",
            "     -f  (JDataStore file)  specify JDataStore file\n",
            "     -n                     do not display \"sql>\" prompts\n",
            "     -q   \"query1;query2;...\"       specify queries on command line\n",
            "     -s  (url)              specify connection to XmlServlet\n",
            "  SQL QUERY COMMANDS\n\n",
            "  Jsql passes SQL commands to a JDBC driver and displays the results.\n",
            "  These extended commands are also supported:\n",
            "      CONNECTION (JDBC driver) (JDBC url    or\n",
            "      CONNECTION (JDataStore file name\n",
            "      USER (username) (password\n",
            "      HEADING { YES | NO };\n",
            "      REPORT {PLAIN | COMMAS | FIXEDWIDTH | SQL (table) | XML (element name) | \n",
            "               XMLCOMPRESSED (element name) | QUOTES | BLOCK]\n",
            "      QUIT\n",
            "  When using the JDataStore database engine, these commands are also supported:\n",
            "      INITIALIZE;      (creates and intialize a JDS file)\n",
            "      IMPORT table FROM [URL] (file or url) USING (schema);\n",
            "  XML COMMAND TAGS\n\n",
            "  Jsql also supports XML input, as in this sample:\n",
            "       <?xml version=\"1.0\"?>\n",
            "       <borland:xmlservlet>\n",
	    "         <connection file=\"/proj/data/test32.jds\"/>\n",
	    "         <user name=\"henry\" password=\"rumpelstilskin\">\n",
	    "         <report type=\"xml\" heading=\"true\" output-type=\"text/xml\"/>\n",
            "         <query doc-element=\"CURRENTORDERS\"  row-element=\"ORDER\" verbose=\"false\">\n",
	    "            SELECT * from coffees;\n",
            "          </query>\n",
            "        </borland:xmlservlet>\n\n",
            "'USER (username) (password)' is missing name."
        };
    }
}
