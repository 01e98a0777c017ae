/*
 * Tests each job of the command-line tool by calling bsql.main with standard input and output
 * redirected, then comparing what it printed. Before each test a fresh store in a temporary
 * directory gets table t with rows (1, ann) and (2, bob), and every expected output below is
 * traced from those two rows. The tests cover the interactive prompt, scripts, the -q, -n, -d, -u
 * and -help options, connection switching, users and read-only mode, each report format, import,
 * XML query documents and errors. ImportText.main and XMLInput.parse are also called directly.
 */
package com.borland.sqltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of bsql, run through bsql.main as a user starts it. */
class BsqlTest {

    /**
     * JUnit gives each test its own empty directory, so no test sees another's store.
     */
    @TempDir
    Path dir;
    /**
     * Path of the store inside dir, set before every test by createStore.
     */
    String store;

    /** Runs bsql with these arguments and standard input; returns what it printed. */
    static String bsql(String input, String... args) {
        // The real streams are kept so the finally block restores them even when main throws;
        // otherwise later tests would print into a dead buffer.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            // Autoflush makes sure all printed text is in bytes before toString reads it.
            System.setOut(new PrintStream(bytes, true));
            bsql.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return bytes.toString();
    }

    @BeforeEach
    void createStore() {
        store = dir.resolve("store").toString();
        // The output of this seeding run is thrown away; only the store it leaves matters.
        bsql("", "-f", store, "-q", "initialize; create table t (id int, name varchar(10));"
            + " insert into t values (1, 'ann'); insert into t values (2, 'bob')");
    }

    @Test
    void interactivePromptsRunsAtSemicolonAndQuits() {
        // The first line has no semicolon, so the tool prompts again before running it; nothing
        // after quit may run.
        String out = bsql("select name\n from t where id = 1;\nquit\nselect 'after quit';\n", "-f", store);
        // One prompt per input line read: "select name", then " from t where id = 1;", whose
        // result follows, then the prompt that reads quit.
        assertTrue(out.startsWith("sql> sql> NAME\nann\nsql> "), out);
        assertFalse(out.contains("after quit"), out);
    }

    @Test
    void scriptRunsBatchesAtGoSkipsCommentsAndRunsTheRestAtEnd() throws Exception {
        Path script = dir.resolve("script.sql");
        // The comment line is skipped, the insert runs at "go", the update at its semicolon, and
        // the unterminated select at end of file, giving al, bob and cy.
        Files.writeString(script, "-- update t set id = 9\ninsert into t values (3, 'cy')\ngo\n"
            + "update t set name = 'al' where id = 1;\nselect name from t\n");
        assertEquals("NAME\nal\nbob\ncy\n", bsql("", "-f", store, script.toString()));
        // With -n the same kind of input prints no "sql> " prompt.
        assertEquals("NAME\nbob\n", bsql("select name from t where id = 2;\n", "-f", store, "-n"));
    }

    @Test
    void queryOptionRunsStatementsAndHelpPrintsUsage() {
        // Row 1 is deleted first, so only id 2 is listed.
        assertEquals("ID\n2\n", bsql("", "-f", store, "-q", "delete from t where id = 1; select id from t"));
        String help = bsql("", "-help");
        assertTrue(help.contains("COMMAND LINE OPTIONS") && help.contains("</borland:xmlservlet>"), help);
    }

    @Test
    void connectionSwitchesStoresAndDrivers() {
        String other = dir.resolve("other").toString();
        // Creates and fills a second store, switches back to the first, then to an in-memory H2
        // database given by driver class and URL.
        String out = bsql("", "-f", other, "-q", "initialize; create table o (x int); insert into o values (7);"
            + " select x from o; connection " + store + "; select id from t where id = 2;"
            + " connection org.h2.Driver jdbc:h2:mem:a; select 40 + 2 as n");
        assertEquals("X\n7\nID\n2\nN\n42\n", out);
        // -d and -u pick the driver and URL at start instead of a store file.
        assertEquals("N\n5\n", bsql("", "-d", "org.h2.Driver", "-u", "jdbc:h2:mem:b", "-q", "select 5 as n"));
    }

    @Test
    void userHeadingAndReadonly() {
        String out = bsql("", "-f", store, "-q", "user henry secret; readonly true; select count(*) from t;"
            + " insert into t values (3, 'cy')");
        // The select still works read-only, while the insert fails with a message about rights.
        assertTrue(out.startsWith("COUNT(*)\n2\n") && out.contains("rights"), out);
        // heading no drops the column-name line, leaving only the count.
        assertEquals("2\n", bsql("", "-f", store, "-q", "readonly false; heading no; select count(*) from t"));
    }

    @Test
    void eachReportFormat() throws Exception {
        String q = " select * from t where id = 1;";
        String out = bsql("", "-f", store, "-q", "report plain;" + q + "report commas;" + q
            + "report quotes;" + q + "report block;" + q + "report html;" + q + "report xml;" + q
            + "report xmlcompressed;" + q + "report fixedwidth;" + q);
        // Outputs in the order of the report commands; fixedwidth pads ID to 13 and NAME to 12
        // characters.
        assertEquals("IDNAME\n1ann\n" + "ID, NAME\n1, ann\n" + "\"ID\", \"NAME\"\n\"1\", \"ann\"\n"
            + "ID=1\nNAME=ann\n\n" + "<table>\n<tr><td>ID</td><td>NAME</td></tr>\n<tr><td>1</td><td>ann</td></tr>\n</table>\n"
            + "<?xml version=\"1.0\">\n<row>\n  <ID>    1  </ID>\n  <NAME>    ann  </NAME>\n</row>\n"
            + "<?xml version=\"1.0\">\n<row ID=1 NAME=ann >\n"
            + String.format("%-13s%-12s\n%-13s%-12s\n", "ID", "NAME", "1", "ann"), out);

        Path sql = dir.resolve("copy.sql");
        // The sql report prints statements that build table copy with t's rows; running that
        // output as a script creates it.
        Files.writeString(sql, bsql("", "-f", store, "-q", "report sql copy; select * from t"));
        bsql("", "-f", store, sql.toString());
        assertEquals("NAME\nann\nbob\n", bsql("", "-f", store, "-q", "select name from copy"));
    }

    @Test
    void listAndHelp() {
        // Only table names matching the pattern are printed.
        assertEquals("T\n", bsql("", "-f", store, "-q", "list T%"));
        assertTrue(bsql("", "-f", store, "-q", "help").contains("SQL QUERY COMMANDS"));
    }

    @Test
    void importFromFileUrlAndCommandLine() throws Exception {
        Path data = dir.resolve("data.txt");
        Path schema = dir.resolve("data.schema");
        // The quoted field keeps its inner separator, and the empty price loads as null.
        Files.writeString(data, "1;'Smith; Ann';2.5;2001-02-03\n2;Bob;;1999-12-31\n");
        Files.writeString(schema, "SEPARATOR = ;\nDELIMITER = '\nFIELD0 = ID,Variant.INT,-1,-1\n"
            + "FIELD1 = NAME,Variant.STRING,-1,-1\nFIELD2 = PRICE,Variant.BIGDECIMAL,8,2\n"
            + "FIELD3 = BORN,Variant.DATE,-1,-1\n");
        String out = bsql("", "-f", store, "-q", "import P from " + data + " using " + schema
            + "; import Q from url " + data.toUri() + " using " + schema
            + "; select * from p; select count(*) from q");
        // Scale 2 in the schema turns 2.5 into 2.50; the null price prints as nothing between
        // commas.
        assertEquals("ID, NAME, PRICE, BORN\n1, Smith; Ann, 2.50, 2001-02-03\n2, Bob, , 1999-12-31\n"
            + "COUNT(*)\n2\n", out);
        // Arguments are store, table name, data file and schema file.
        ImportText.main(new String[] {store, "R", data.toString(), schema.toString()});
        assertEquals("NAME\nSmith; Ann\nBob\n", bsql("", "-f", store, "-q", "select name from r"));
    }

    @Test
    void xmlDocumentRunsItsQueryWithItsSettings() throws Exception {
        Path xml = dir.resolve("query.xml");
        Files.writeString(xml, "<?xml version=\"1.0\"?>\n<borland:xmlservlet>\n"
            + "  <connection file=\"" + store + "\"/>\n  <user name=\"henry\" password=\"secret\">\n"
            + "  <report type=\"xml\" heading=\"true\" output-type=\"text/xml\"/>\n"
            + "  <query doc-element=\"ORDERS\" row-element=\"ORDER\" verbose=\"false\">\n"
            + "    select name from t where id = 2;\n  </query>\n</borland:xmlservlet>\n");
        // doc-element and row-element from the document name the wrapping and row tags.
        assertEquals("<?xml version=\"1.0\"?>\n<ORDERS > \n<ORDER>\n  <NAME>    bob  </NAME>\n</ORDER>\n"
            + "</ORDERS>\n", bsql("", xml.toString()));
        // An attribute with an empty value is read back as an empty string, not as missing.
        assertEquals("", new XMLInput().parse("<connection url=\"\">", 0).get("url"));
    }

    @Test
    void badStatementWritesErrorAndStatement() {
        String out = bsql("", "-f", store, "-q", "selec * from t");
        assertTrue(out.contains("Syntax error") && out.endsWith("\nselec * from t\n"), out);
        // The error is reported without a stack trace, then the failing statement is printed last.
        assertFalse(out.contains("\tat "), out);
    }
}
