/*
 * Runs SQL sent over HTTP and writes the results to the response. Each request gets a fresh RunSQL
 * configured from the servlet's init parameters. The statement comes either from the query request
 * parameter, with :name placeholders filled from other parameters, or from the request body read
 * line by line. GET is handled exactly like POST.
 */
package com.borland.sqltools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlServlet extends HttpServlet{

    public void doPost(HttpServletRequest req,
                       HttpServletResponse resp)
        throws IOException, ServletException {
        BufferedWriter writer = new BufferedWriter(resp.getWriter());

        RunSQL runsql = new RunSQL();
        Properties p = readInitParams();
        runsql.setProperties(p);
        // Connections and read-write changes stay allowed unless the init parameter is set to
        // anything other than the exact lower-case string false.
        runsql.setAllowConnection(p.getProperty("noconnection","false").equals("false"));
        runsql.setAllowReadWrite(p.getProperty("noreadwrite","false").equals("false"));
        resp.setContentType(p.getProperty("output-type", "text/plain"));
        try {
            String query = req.getParameter("query");
            if (query != null){
                query = query.trim();
                runsql.runQuery(ReplaceParams.replace(query, req), writer);
            }
            else {
                // Each body line is passed to runQuery separately, and the response is set on the
                // RunSQL before each one.
                BufferedReader reader = req.getReader();
                String line;
                while( (line=reader.readLine()) != null ){
                    runsql.setResponse(resp);
                    runsql.runQuery(line, writer);
                }
            }
        }
        finally {
	// The writer and the RunSQL are closed after every request, even when a query throws; errors
	// while closing are ignored.
	try {		
            writer.flush();
            writer.close();
        } catch( Exception e ){;}
	try {
	    runsql.close();
        } catch( Exception e ){;}
        }
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws IOException, ServletException {
        doPost(req, resp);
    }

    private Properties readInitParams(){
        Properties p = new Properties();
        for( Enumeration e = getInitParameterNames();
        e.hasMoreElements(); ){
            String n = (String)e.nextElement();
            // Init parameter names are lower-cased, so lookups such as output-type match however
            // the name was declared; a null name becomes an empty key.
            n = ( n == null ? "" : n);
            String key = n.toLowerCase();
            p.put(key, getInitParameter(n));
        }
        return(p);
    };
}
