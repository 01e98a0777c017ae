package com.borland.sqltools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** Display query results in a readable fashion.
 * usage: java bsql [options] [file]
 * options are:<br>
 * <UL>
 * <LI>-f[ile]  file       file name handed to the query runner.
 * <LI>-u[rl]   URL        specifies a JDBC URL.
 * <LI>-d[river]  driver name   JDBC driver class name
 * <LI>-s[ervlet] URL       executes a query using a servlet specified by URL
 * <LI>-n[oprompt]         don't put a sql> prompt before the query comes in. Useful for piping execution
 * <LI>-q[uery]             run the query without prompting or looking for standard in or file commands
 * <LI>-help               write help information to standard out.
 * </UL>
 * Any other argument names a file the queries are read from instead of standard in.
*/

public class bsql {

/** usage: java bsql [options] [file] */

public static void main( String args[]){
  RunSQL qs = new RunSQL();
  StringBuffer sb = new StringBuffer();
  // prompt a lot if we don't know where to get queries from
  boolean prompt = true;
  String query = null;
  try{
    String line = null;
    BufferedReader br = null;
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(System.out));
    // parse the command line options
    for (int i = 0; i < args.length; i++) {
      // Options match by prefix after lowercasing, so -file and -f are the same; a missing value
      // is ignored except after -s.
      String arg = args[i].toLowerCase().trim();
      if (arg.startsWith("-f")) {  // file
        i++;
        if (i < args.length) qs.setFile(args[i]);
      }
      else if (arg.startsWith("-u")) {  // URL
        i++;
        if (i < args.length) qs.setUrl(args[i]);
      }
      else if (arg.startsWith("-d")) {  // driver classname
        i++;
        if (i < args.length) qs.setDriver(args[i]);
      }
      else if (arg.startsWith("-s")) {  // servlet URL
        i++;
        if (i < args.length){
          qs.setServlet(true);
          qs.setServletUrl(args[i]);
        }
        else System.err.println("-s option missing URL");
      }
				else if (arg.startsWith("-n")) {  // noprompt
        prompt = false;
      }
				else if (arg.startsWith("-q")) {  // query
        prompt = false;
        i++;
        if (i < args.length) query = args[i];
      }
      else if (arg.startsWith("-help")) {  // help
        qs.writeHelp("help", bw);
        bw.close();
        return;
      }
      else if (arg.startsWith("-")) {
        System.err.println("Unrecognized option:  " + arg);
        return;
      }
      else {  // no more - open the file
        br = new BufferedReader(new FileReader(args[i]));
        prompt = false;
      }
    } // end of for loop
    if (br == null) br = new BufferedReader(new InputStreamReader(System.in));
    boolean quitnext = false;
    while (true) {
      if (prompt) System.out.print("sql> ");
      if (query != null)
        line = query;
      else if (br != null)
        line = br.readLine();
      else break;  // should never get here
      // Only lines whose first character starts --, not indented ones, are skipped.
      if (line != null && line.indexOf("--") == 0) {
        if (query != null) break;  // a -q query is read once
        continue;  // nothing to do for it.
      }
      // End of input finishes this pass, then the loop stops.
      if (line == null) quitnext = true;
      // look for commands
      if (line != null) {
        String lowerLine = line.toLowerCase().trim();
        boolean go = lowerLine.startsWith("go") && (lowerLine.length() <= 2 || lowerLine.charAt(2) == ' ' || lowerLine.charAt(2) == ';');
        // Hit quit? Blow it off
        if (lowerLine.startsWith("quit")) {
          // Pending text is dropped, not run.
          line = null; sb.setLength(0); quitnext = true;
        }
        // could have "go" or semicolon on the line
        else if ((prompt && line.indexOf(";") != -1) || go) {
          // Reached when a prompted line holds a semicolon, or any line starts with go alone or
          // followed by a space or semicolon; with a file or -n, only go runs the batch. The go
          // line itself is not SQL.
          if (!go) sb.append(" " + line);
          qs.runQuery(sb.toString(), bw);
          bw.flush();
          sb.setLength(0);
        }
        else sb.append(" "+ line);
      }
      // A -q query is read once, never looped.
      if (query != null) break;
      if (quitnext) break;
    } // while true
    br.close();
    // Runs text still buffered at end of input or after -q, so a -q query needs no go; quit
    // empties the buffer first.
    if (sb.length() > 0) qs.runQuery(sb.toString(), bw);
    bw.flush();
    bw.close();
  } catch(Exception e)
    {System.out.println(e); }
  // close down the query runner
  try{ qs.close();} catch (Exception e){}
}

}
