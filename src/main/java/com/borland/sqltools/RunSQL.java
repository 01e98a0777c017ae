package com.borland.sqltools;

import com.borland.datastore.DataStore;
import com.borland.datastore.DataStoreConnection;
import com.borland.datastore.TxManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

/**
  <p>This class provides commands for executing SQL queries and for
    manipulating connection and report properties.  Both of these are accessed
    with the 'runSQLQuery' method.  See JavaDoc in 'runSQLQuery' for details.
  */
public class RunSQL {

  //file, url, driver, user, password

  //result set reporting settings
  int report;
  boolean verbose;
  boolean doNulls;
  boolean doHeading;
  String tableName;

  //database connection settings
  String file;
  String driver;
  String url;
  boolean readonly;
  String username;
  String password;
  public String getServletURL() {
    return servletUrl;
  }
  public void setServletUrl(String servletUrl) throws SQLException {
    this.servletUrl = servletUrl;
  }
  String servletUrl = null;

  boolean servlet = false;
  public boolean getServlet(){
    return servlet;
  }
  public void setServlet(boolean servlet) throws SQLException {
    this.servlet = servlet;
    if (servlet)
      closeDb();
  }


  //xml configuration settings
  String tableElement;
  String tableParams;
  String rowElement;
  String colElement;
  String xmlTag;
  String outputType;

  //interface RunSQL to the servlet
  HttpServletResponse response;
  /**
    response object from the servlet.
    */
  public HttpServletResponse getResponse() {
    return response;
  }
  /**
    response object from the servlet.
    */
  public void setResponse(HttpServletResponse response) {
    this.response = response;
  }

  /**
    Controls access to properties that control read/write access (currently
    only the readonly setting).
    */
  boolean allowReadWrite;
  /**
    Controls access to properties that control read/write access (currently
    only the readonly setting).
    */
  public boolean getAllowReadWrite() {
    return allowReadWrite;
  }
  /**
    Controls access to properties that control read/write access (currently
    only the readonly setting).
    */
  public void setAllowReadWrite(boolean allowReadWrite) {
    this.allowReadWrite = allowReadWrite;
  }

  /**
    Controls whether properties may change the connection settings.
    */
  boolean allowConnection;
  /**
    Controls whether properties may change the connection settings.
    */
  public boolean getAllowConnection() {
    return allowConnection;
  }
  /**
    Controls whether properties may change the connection settings.
    */
  public void setAllowConnection(boolean allowConnection) {
    this.allowConnection = allowConnection;
  }

  /**
    The content type of the output.
    */
  public String getOutputType() {
    return outputType;
  }
  /**
    The content type of the output.
    */
  public void setOutputType(String outputType) {
    this.outputType = outputType;
  }
  /**
    The tag written at the start of XML output.
    */
  public String getXmlTag() {
    return xmlTag;
  }
  /**
    The tag written at the start of XML output.
    */
  public void setXmlTag(String xmlTag) {
    this.xmlTag = xmlTag;
  }


  /**
    Allows accessing the 'column metadata element' property externally.
    */
  public String getColElement() {
    return colElement;
  }
  /**
    Allows accessing the 'column metadata element' property externally.
    */
  public void setColElement(String colElement) {
    this.colElement = colElement;
  }
  /**
    Allows accessing the 'row element' property externally.
    */
  public String getRowElement() {
    return rowElement;
  }
  /**
    Allows accessing the 'row element' property externally.
    */
  public void setRowElement(String rowElement) {
    this.rowElement = rowElement;
  }
  /**
    Allows accessing the 'table parameters' property externally.
    */
  public String getTableParams() {
    return tableParams;
  }
  /**
    Allows accessing the 'table parameters' property externally.
    */
  public void setTableParams(String tableParams) {
    this.tableParams = tableParams;
  }

  /**
    Allows accessing the 'table element' property externally.
    */
  public String getTableElement() {
    return tableElement;
  }
  /**
    Allows accessing the 'table element' property externally.
    */
  public void setTableElement(String tableElement) {
    this.tableElement = tableElement;
  }
  /**
    Allows accessing the password property externally.
    */
  public String getPassword() {
    return password;
  }
  /**
    Allows accessing the password property externally.
    */
  public void setPassword(String password) {
    this.password = password;
  }
  /**
    Allows accessing the username property externally.
    */
  public String getUsername() {
    return username;
  }
  /**
    Allows accessing the username property externally.
    */
  public void setUsername(String username) {
    this.username = username;
  }
  /**
    Controls the format of the report.
    0 -> comma delimited.
    1 -> plain text without delimiters.
    2 -> fixed width columns.
    3 -> as an SQL CREATE and INSERT commands
    4 -> as an XML document
    5 -> as quoted, comma delimited text
    6 -> compressed XML
    7 -> HTML table
    8 -> one line per column - ie block
    */
  public int getReport() {
    return report;
  }
  /**
    Controls the format of the report.  See 'getReport' for details.
    */
  public void setReport(int report) {
    this.report = report;
  }
  /**
    Controls if extra messages are outputted to System.out.
    */
  public boolean getVerbose() {
    return verbose;
  }
  /**
    Controls if extra messages are outputted to System.out.
    */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }
  /**
    Controls whether or not 'null' values are displayed as 'null' or as an
      empty string.
      */
  public boolean getDoNulls() {
    return doNulls;
  }
  /**
    Controls whether or not 'null' values are displayed as 'null' or as an
      empty string.
      */
  public void setDoNulls(boolean doNulls) {
    this.doNulls = doNulls;
  }
  /**
    Controls whether the first line of output contains column headings.
    */
  public boolean getDoHeading() {
    return doHeading;
  }
  /**
    Controls whether the first line of output contains column headings.
    */
  public void setDoHeading(boolean doHeading) {
    this.doHeading = doHeading;
  }
  /**
    When the query output is set to 'SQL', the insert statements refer to the
      output table name.  This control that name.
    */
  public String getTableName() {
    return tableName;
  }
  /**
    When the query output is set to 'SQL', the insert statements refer to the
      output table name.  This control that name.
    */
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }
  /**
    Indicates whether the connection is read/only.
    */
  public boolean getReadonly() {
    return readonly;
  }
  /**
    Indicates whether the connection is read/only.
    */
  public void setReadonly(boolean readonly) {
    connected = connected && (readonly == this.readonly);
    this.readonly = readonly;
  }
  /**
    Current database url
    */
  public String getUrl() {
    return url;
  }
  /**
    Current database url.  Not generally set.
  */
  public void setUrl(String url) {
    this.url = url;
    connected = false;
  }
  /**
    Name of file or directory to use as back store.
    */
  public String getFile() {
    return file;
  }
  /**
    Name of file or directory to use as back store.
    */
  public void setFile(String file) {
    this.file = file;
    url = "jdbc:borland:dslocal:"+this.file;
    driver = "com.borland.datastore.jdbc.DataStoreDriver";
    connected = false;
  }
  /**
    The JDBC driver used.
    */
  public String getDriver() {
    return driver;
  }
  /**
    The JDBC driver used.  Not generally set.
    */
  public void setDriver(String driver) {
    this.driver = driver;
    connected = false;
  }

  /**
    <p>This method executes command sequences delimited by ';'s.  Text that
      is not a command is executed as an SQL statement.  Errors are written
      to the writer; connection errors are written to System.err.
    </p><br/>
    <b>Commands (delimited by ';'):</b><br/>
    <pre>
       initialize;
       connection <file>;
       connection <driver> <url>;
       user <username> [password];
       heading <true|false>;
       report <plain|block|fixedWidth|comma|quote|html|xml|xmlcompressed|sql> [options];
       readonly <true|false>;
       import <table> from [url] <file_or_url> using <schema>;
       list [pattern];
       help;
       select ...;
    </pre>
  */
  public void runSQLQuery(String query, BufferedWriter writer) {
    int i = 0;
    String lines = "can't happen";

    if (query.length() == 0)
      return; //invalid command
    try {
      StringTokenizer tok = new StringTokenizer(query,";");
      while (tok.hasMoreTokens()) {
        lines = tok.nextToken().trim();

        // check for and process commands that don't work on an open connection
        lastQuery = lines;
        if (lines.toLowerCase().startsWith("initialize")) {
          createDataStore();
          lines = null;
        } else {
          lines = processLine(lines);
        }
        if (lines != null) {
          if (verbose)
            System.out.println("query=  |"+lines+"|");
          if (!connected) {
            String error = connect();
            if (error != null)
              System.err.println(error);
            //if can't connect the don't bother with the rest
            if (!connected)
              return;
          }
          if (lines.toLowerCase().startsWith("select")) {
            outputResultSet(statement.executeQuery(lines), writer);
          } else if (lines.toLowerCase().startsWith("list")){
            listTables(lines, writer);
          } else if (lines.toLowerCase().startsWith("help")){
            writeHelp(lines, writer);
          } else {
            if (lines.length() > 0)
              statement.executeUpdate(lines);
          }
        }
        writer.flush();
      } //end while hasMoreElements
    } catch (Exception e) {
      try {
        String err = e.toString();
        if (err.startsWith("com.borland.datastore.jdbc.SqlState:")) {
          int colon = err.indexOf(":");
          err = err.substring(colon+1);
        }
        int bracket = err.indexOf("]");
        if (bracket > 0 && err.indexOf("[line ") != -1) {
          writer.write("Syntax error:  ");
          writer.write(err.substring(bracket+1));
        } else {
          writer.write(err);
        }
        writer.newLine();
        writer.write(lastQuery);
        writer.newLine();

        if (err.indexOf("[line ")!=-1) {
          // point at the reported column of the failing query
          if (err.indexOf(", col ")!=-1) {
            i = err.indexOf(", col ") + 6;
            int end = err.indexOf("]", i);
            if (end!=-1) {
              String column = err.substring(i, end);
              i = Integer.parseInt(column);
              while (--i>0) {
                writer.write(" ");
              }
              writer.write("^");
              writer.newLine();
            }
          }
        }
      } catch (Exception e2) {
      }
    }
  }

  /**
    This method generates a result for any XML query.
    */
  public void runXMLQuery(String query, BufferedWriter writer) {
    XMLInput.parseAndExecute(query, this, writer);
  }
  public void runServletQuery2(String query, BufferedWriter writer) {
  }

  /**
    This method sends a query to a servlet and returns the response.
    */
  public void runServletQuery(String query, BufferedWriter writer) {
    try {
      URL url = new URL(servletUrl);
      URLConnection connection = url.openConnection();
      connection.setDoOutput(true);
      connection.setAllowUserInteraction(true);
      connection.setUseCaches(false);
      connection.setRequestProperty( "Content-Type", "text/plain");
      BufferedWriter wr =
        new BufferedWriter(
          new OutputStreamWriter(connection.getOutputStream()));
      wr.write(query);
      wr.close();

      BufferedReader reader = new BufferedReader(
        new InputStreamReader(connection.getInputStream()));
      String nextLine;
      while ((nextLine = reader.readLine()) != null) {
        writer.write(nextLine);
        writer.newLine();
      }
      reader.close();
    } catch (Exception e) {
      System.err.println(e);
    }

  }


  /**
    A simple method to run SQL and XML queries without disrupting the state
    of the object.
    */
  public void runQuery(String query, BufferedWriter writer){
    if (servlet)
      runServletQuery(query, writer);
    else {
      if (query.indexOf("<?xml") < 0)
        runSQLQuery(query, writer);
      else
        runXMLQuery(query, writer);
    }
  }

  /**
    Releases the underlying database connection.
  */
  public void close() {
    try {
      if (statement != null)
        statement.close();
      statement = null;
      if (connection != null)
        connection.close();
      connection = null;
      connected = false;
    } catch (Exception e) {
      System.err.println(e);
    }
  }


  /**
   * Constructor.  Creates the object without creating a back end file.  The
   * user defaults to 'user' with an empty password.  The user is not
   * logged in.  Defaults to the JDataStore JDBC driver.
   */
  public RunSQL() {
    this.servletUrl = null;
    this.tableElement = null;
    this.tableParams = null;
    this.rowElement = "row";
    this.colElement = null;
    this.xmlTag = "<?xml version=\"1.0\">";
    this.outputType = "text/plain";

    this.driver = RunSQL.defaultDriver;
    this.file = "";
    this.url = "jdbc:borland:dslocal:"+file;
    this.connection = null;
    this.statement = null;
    this.readonly = false;
    this.report = 0;
    this.tableName = "CLONE_XXX";
    this.doHeading = true;
    this.doNulls = false;
    this.verbose = false;
    this.username = "user";
    this.password = "";
    this.allowReadWrite = true;
    this.allowConnection = true;
    this.lastQuery = "";
    this.connected = false;
    setProperties(new Properties());
  }

  private void reset() {
  }


  /**
   * This method is exploded from runSQLQuery.  Handle this line, as an output,
   * and assign it to query.
   */
  String processLine(String line)
     throws IOException, MalformedURLException, FileNotFoundException  {

    String lowerLine = line.toLowerCase().trim();
    if (lowerLine.startsWith("connection")) {
      parseConnection(line);
      connect();
      line = null;
    } else if (lowerLine.startsWith("user")) {
      parseUser(line);
      connect();
      line = null;
    } else if(lowerLine.startsWith("heading")) {
      parseHeading(line);
      line = null;
    } else if(lowerLine.startsWith("report")) {
      parseReport(line);
      line = null;
    }  else if(lowerLine.startsWith("readonly")) {
      parseReadonly(line);
      line = null;
    } else if (lowerLine.startsWith("import")) {
      importTable(line);
      line = null;
    }
    return line;
  }

  /**
   * Imports a table from a file or url using a schema file.
   */
  void importTable(String line)
     throws IOException, MalformedURLException, FileNotFoundException  {

    boolean fromURL = false;
    StringTokenizer st = new StringTokenizer(line, " ");
    int count = st.countTokens();
    st.nextToken();
    if (count < 6 && verbose) {
      System.err.println("Usage:  'IMPORT table FROM [URL] (file or url) USING (schema)'");
    } else {
      String table = st.nextToken();
      st.nextToken();
      String fromLoc = st.nextToken();
      if (fromLoc.toLowerCase().equals("url")) {
        fromURL = true;
        fromLoc = st.nextToken();
      }
      st.nextToken(); //use
      String control = st.nextToken();
      if (fromURL) {
        URL db = new URL(fromLoc);
        ImportText.importFromStreams(file, table, db.openStream(), new FileInputStream(control));
      } else {
        ImportText.importFromStreams(file, table, new FileInputStream(fromLoc), new FileInputStream(control));
      }
    }
  }

  /**
   * Sets the readonly property.
   * Format:  readonly <true|false>
   * See 'readonly' property.
   */
  void parseReadonly(String line) {
    if (!allowReadWrite)
      return;
    StringTokenizer st = new StringTokenizer(line, " ");
    int count = st.countTokens();
    st.nextToken();

    switch (count) {
      case 1:
        setReadonly(true);
        break;
      default:
        if (st.nextToken().toLowerCase().startsWith("t"))
          setReadonly(true);
        else
          setReadonly(false);
        break;
    }

  }
  /**
   * This method extracts the username and password and sets
   * object values, 'username' and 'password'.
   * The user is NOT logged in.  There is a syntax for this:
   * 'user <username> <password>;'.  If the password is missing only the
   * username is changed; if both are missing neither is changed.
   */
  void parseUser(String line) {
    StringTokenizer st = new StringTokenizer(line, " ");
    int count = st.countTokens();
    st.nextToken();

    switch (count) {
      case 1:
        if(verbose)
          System.err.println(Res.bundle.getString(ResIndex.JSQLMissingName));
        break;
      case 2:
        if (!allowConnection)
          break;
        username  = st.nextToken();
        connected = false;
        break;
      case 3:
        if (!allowConnection)
          break;
        username  = st.nextToken();
        password  = st.nextToken();
        connected = false;
        break;
      default:
        if(verbose) {
          System.err.println("'USER line is missing semicolon.");
        }
    }
  }

  /**
   * writes out usage instructions
   */
  void writeHelp(String lines, BufferedWriter writer) throws IOException {

    writer.write("\n");
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp1));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp2));
    writer.write("\n");
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp3));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp4));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp5));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp6));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp7));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp8));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp9));
    writer.write("\n");
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp10));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp11));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp12));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp13));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp14));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp15));
    writer.write("\n");
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp16));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp17));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp18));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp19));
    writer.write("\n");
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp20));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp21));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp22));
    writer.write("\n");
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp23));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp24));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp25));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp26));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp27));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp28));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp29));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp30));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp31));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp32));
    writer.write(Res.bundle.getString(ResIndex.JSQLHelp33));
    writer.write("\n");


  }

  /**
   * Parses the datastore name and adjusts the connection string used by the
   * JDBC driver accordingly.  The string looks like:<br/>
   * <br/>
   * 'connection (file or dir)name;' or 'connection driver url;'<br/>
   */
  void parseConnection(String line) {
    StringTokenizer st = new StringTokenizer(line, " ");
    int count = st.countTokens();
    st.nextToken();
    String old = url;
    String oldDriver = driver;

    switch (count) {
      case 1:
        if(verbose) {
          System.err.println("'CONNECTION (jds file)' is missing file name.");
        }
        break;
        //connection file.jds
      case 2:
        if (servlet || !allowConnection)
          break;
        file  = st.nextToken();
        url  = "jdbc:borland:dslocal:"+file;
        driver  = "com.borland.datastore.jdbc.DataStoreDriver";
        if (connected)
          connected = url.equals(old);
        break;
        //connection (driver) (url)
      case 3: //URL
        if (servlet || !allowConnection)
          break;
        file = null;
        driver  = st.nextToken().trim();
        url = st.nextToken();
        if (connected)
          connected = url.equals(old)&&driver.equals(oldDriver);
        break;
      default:
        if(verbose) {
          System.err.println("'CONNECTION line is missing semicolon.");
        }
    }
  }

  /**
   * Parses the report type specified and sets object state variables to render
   * the reports in that format.  See report property for details.  Also, when
   * reporting as SQL, the table name is used as the target table name.
   */
  void parseReport(String line)
  {
    StringTokenizer st = new StringTokenizer(line, " ");
    st.nextToken(); //report
    String type = st.nextToken();
    if (type.equalsIgnoreCase("plain"))
      report = 1;
    else if (type.equalsIgnoreCase("block"))
      report = 8;
    else if (type.equalsIgnoreCase("fixedwidth"))
      report = 2;
    else if (type.equalsIgnoreCase("commas")||type.equalsIgnoreCase("comma"))
      report = 0;
    else if (type.equalsIgnoreCase("html"))
      report = 7;
    else if (type.equalsIgnoreCase("xml")) {
      report = 4;
      parseXmlOptions(st);

    }
    else if (type.equalsIgnoreCase("xmlcompressed")) {
      report = 6;
      parseXmlOptions(st);
    } else if (type.equalsIgnoreCase("quotes")||type.equalsIgnoreCase("quote"))
      report = 5;
    else if (type.equalsIgnoreCase("sql")) {
      report = 3;
      if(st.hasMoreElements()) {
        tableName = st.nextToken();
      }
      else {
        tableName = "CLONE_XXX";
      }
    }
    else
      report = 0;

  }

  private void parseXmlOptions(StringTokenizer st){
    if(st.hasMoreElements()) {
      tableElement = st.nextToken();
    }
    else {
      tableElement = null;

    }
    if(st.hasMoreElements())  {
      rowElement = st.nextToken();
    }
    else {
      rowElement = null;
    }
    if(st.hasMoreElements()) {
      tableParams = st.nextToken();
    }
    else {
      tableParams = null;
    }

  }
  /**
   * Parses the state of 'heading' and sets the object state variable,
   * 'doHeading'.  If passed 'heading' w/o a parameter then it sets it to true.
   * If the first letter of the parameter is t or T, or the first letter of
   * the parameter is y or Y, then set 'doHeading' true, false otherwise.
   */
  void parseHeading(String line) {
    StringTokenizer st = new StringTokenizer(line, " ");
    int count = st.countTokens();
    if (count <= 1)
      doHeading = true;
    else {
      st.nextToken();
      String value = st.nextToken();
      doHeading = (value.toLowerCase().startsWith("t")||
        value.toLowerCase().startsWith("y"));
    }
  }

  /**
   * This method creates an empty jdatastore.
   */
  void createDataStore()
    throws Exception
  {

          close();
          DataStore ds    = new DataStore();

          ds.setFileName(file);
          File dataFile   = new File(ds.getFileName());

          ds.setUserName("CreateTx");
          ds.setTxManager(new TxManager());
          if (!dataFile.exists()) {
            ds.create();
          }else {
            ds.open();
          }
          ds.close();
  }

  /**
   * Writes the names of the tables matching the optional pattern.
   */
  void listTables(String str, BufferedWriter writer) throws SQLException, IOException{
    StringTokenizer st = new StringTokenizer(str, " ");
    int count = st.countTokens();
    String s;

    if (count < 2) {
      s = "%";
    } else {
      st.nextToken();
      s = st.nextToken();
    }
    if (!connected) {
      connect();
      if (!connected)
        return;
    }
    DatabaseMetaData meta = connection.getMetaData();

    ResultSet rs = meta.getTables("", "", s, new String[] {"TABLE"});
    while (rs.next()) {
      writer.write(rs.getString(3));
      writer.newLine();
    }
  }

  /**
   * Provides feedback if the connection fails.  However, this method will halt
   * on first failure and will not continue though the complete list of
   * connection commands.
   */
  String connect() {
    try {
      if (verbose) {
          System.out.println("driver = " + driver);
          System.out.println("url    = " + url);

          System.out.println("storefile    = " + file);

      }
      Class.forName(driver);

      if (statement != null)
        statement.close();

      closeDb();
      openConnection();
      setDbReadOnly(readonly);
      createStatement();
      connected = true;
      return null;
    } catch (Exception e) {
      String err = e.toString();
      if (err.startsWith("com.borland.datastore.jdbc.SqlState:")) {
        int colon = err.indexOf(":");
        err = err.substring(colon+1);
      }
      return err;
    }
  }


  /**
   * Generates XML output for the passed result set<br/>
   */
  public void outputXML(ResultSet resultSet, BufferedWriter writer,
                        String docElement, String params, String row, String compressedCol,
                        boolean doNulls, boolean compressed) {


    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      int           cols     = metaData.getColumnCount();

      // get columns meta data
      writer.write(xmlTag);
      writer.newLine();
      if(!((docElement == null)||(docElement.length() == 0))) {
        if (params == null) {
          params = "";
        }
        writer.write("<" + docElement + " " + params + "> ");
        writer.newLine();
      }
      if ((row == null )|| (row.length() == 0)) {
        row = "row";
      }
      while (resultSet.next()) {
        if (compressed) {
          writer.write("<"+row+" ");
          for (int i = 1; i <= cols; i++) {
            String value = resultSet.getString(i);
            String name;
            if (compressedCol != null)
              name = compressedCol;
            else
              name = metaData.getColumnName(i);
            if (resultSet.wasNull()) {
              if(doNulls) {
                writer.write(name);
                writer.write("null");
                writer.write(" ");
              }
            } else {
              writer.write(name);
              writer.write("=");
              writer.write(value);
              writer.write(" ");
            }
          }

          writer.write(">");
          writer.newLine();

        } else {
          writer.write("<"+row+">");
          writer.newLine();
          for (int i=1; i<=cols; i++) {
            String name;
            if (compressedCol != null)
              name = compressedCol;
            else
              name = metaData.getColumnName(i);
            String value = resultSet.getString(i);
            if (resultSet.wasNull()) {
              if(doNulls) {
                writer.write("null");
                writer.write(" ");
              }
            } else {
              writer.write("  <");
              writer.write(name);
              writer.write(">");
              writer.write("    "+value);
              writer.write("  </");
              writer.write(name);
              writer.write(">");
              writer.newLine();
            }
          }
          writer.write("</"+row+">");
          writer.newLine();
        }
      }
      if(docElement != null) {
        writer.write("</"+docElement+">");
        writer.newLine();
      }
    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }

  /**
   * Generates SQL output for the passed result set
   */
  public void outputSQL(ResultSet resultSet, boolean doHeading, boolean doNulls, BufferedWriter writer){
    int              maxRows   = 32767;
    int              rowCount  = 0;

    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      int           cols      = metaData.getColumnCount();

      if(doHeading) {
        writer.write("create table "+tableName+" (");
        writer.newLine();
        for (int i = 1; i <= cols; i++) {
          writer.write("  ");
          writer.write(metaData.getColumnName(i));
          writer.write("  ");
          writer.write(metaData.getColumnTypeName(i).toLowerCase());
          if (i < cols) {
            writer.write(", ");
            writer.newLine();
          }
        }
        writer.write(");");
        writer.newLine();
        writer.newLine();
      }

      String value;
      while (resultSet.next()) {
        if(rowCount++ > maxRows) {
          break;
        }
        writer.write("insert into "+tableName+" values(");
        for (int i = 1; i <= cols; i++) {

          value = columnValToString(resultSet.getString(i), metaData.getColumnType(i));
          writer.write(value);
          if (i < cols) {
            writer.write(", ");
          }
        }
        writer.write(");");
        writer.newLine();
      }


    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }

  public String columnValToString(String value, int type)
    throws SQLException {

    String prefix = "";
    String postfix = "";
    switch (type) {
      case Types.DATE:
        prefix = "date '";
        postfix = "'";
        break;
      case Types.TIME:
        prefix = "time '";
        postfix = "'";
        break;
      case Types.TIMESTAMP:
        prefix = "timestamp '";
        postfix = "'";
        break;
      case Types.VARCHAR:
        prefix = "'";
        postfix = "'";
        break;
    }
    if (value != null) {
      return prefix + value + postfix;
    } else {
      return "null";
    }
  }

  /**
   * Generates HTML table output for the passed result set
   */
  public void outputHTMLTable(ResultSet resultSet, boolean doHeading, BufferedWriter writer){
    int              maxRows   = 32767;
    int              rowCount  = 0;

    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      int           cols      = metaData.getColumnCount();
      String colName;
      writer.write("<table>");
      if (doHeading) {
        writer.newLine();
        writer.write("<tr>");
        for (int i = 1; i <= cols; i++) {
          colName = metaData.getColumnName(i);
          writer.write("<td>");
          writer.write(colName);
          writer.write("</td>");
        }
        writer.write("</tr>");
        writer.newLine();
      }

      while (resultSet.next()) {
        if(rowCount++ > maxRows) {
          break;
        }
        writer.write("<tr>");
        for (int i = 1; i <= cols; i++) {

          String value = resultSet.getString(i);
          if (value != null) {
            writer.write("<td>");
            writer.write(value);
            writer.write("</td>");
          } else {
            writer.write("<td>");
            writer.write("&nbsp;");
            writer.write("</td>");
          }
        }
        writer.write("</tr>");
        writer.newLine();
      }

      writer.write("</table>");
      writer.newLine();

    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }
  /**
   * Generates comma delimited output for the passed result set
   */
  public void outputCommas(ResultSet resultSet, boolean doHeading, boolean csv, boolean doQuotes, boolean doNulls, BufferedWriter writer){
    int              maxRows   = 32767;
    int              rowCount  = 0;

    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      int           cols      = metaData.getColumnCount();
      if (doHeading) {
        for (int i = 1; i <= cols; i++) {
          if (doQuotes)
            writer.write("\"");
          writer.write(metaData.getColumnName(i));
          if (doQuotes)
            writer.write("\"");
          if (i < cols && csv)
            writer.write(", ");
        }
        writer.newLine();
      }

      while (resultSet.next()) {
        if(rowCount++ > maxRows) {
          break;
        }
        for (int i = 1; i <= cols; i++) {

          String value = resultSet.getString(i);
          if (value != null) {
            if (doQuotes)
              writer.write("\"");
            writer.write(value);
            if (doQuotes)
              writer.write("\"");
          } else {
            if (doNulls) {
              writer.write("");
            } else {
              writer.write("null");
            }
          }
          if (i < cols && csv)
            writer.write(", ");
        }
        writer.newLine();
      }
    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }

  /**
   * Generates block output for the passed result set.  This output renders the
   * row as one column per line as column name equals column value.
   */
  public void outputBlock(ResultSet resultSet, boolean doHeading, boolean doNulls, BufferedWriter writer){
    int              maxRows   = 32767;
    int              rowCount  = 0;

    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      int           cols      = metaData.getColumnCount();
      String[]      colNames  = new String[cols+1];
      if (doHeading) {
        for (int i = 1; i <= cols; i++) {
          colNames[i] = metaData.getColumnName(i);
        }
      }

      while (resultSet.next()) {
        if(rowCount++ > maxRows) {
          break;
        }
        for (int i = 1; i <= cols; i++) {

          String value = resultSet.getString(i);
          if (value != null || !doNulls) {
            if (doHeading){
              writer.write(colNames[i]);
              writer.write("=");
            }
            if (value != null) {
                writer.write(value);
            } else {
              writer.write("null");
            }
            writer.newLine();
          }
        }
        writer.newLine();
      }
    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }

  /**
   * Generates fixed width output for the passed result set
   */
  public void outputFixedWidth(ResultSet resultSet, boolean doColumnHeader, int[] width, BufferedWriter writer){
    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      int           cols      = metaData.getColumnCount();
      String text;

      //retrieve the width of the columns
      int[]         colWidths = new int[cols+1];
      for (int i = 1; i <= cols; i++) {
        colWidths[i] = metaData.getColumnDisplaySize(i);
        if (colWidths[i] == -1) {
          //SQL Type unknown.  Make it 15 wide.
          colWidths[i] = 15;
        }
        colWidths[i]++; //add one for white space
      }
      //retrieve the column headers
      if (doColumnHeader) {
        for (int i = 1; i <= cols; i++) {
          text = metaData.getColumnName(i);
          writer.write(fixedWidth(text, colWidths[i]+1));
        }
        writer.newLine();
      }
      //retrieve the field data
      while (resultSet.next()) {
        for (int i = 1; i <= cols; i++) {
          text = resultSet.getString(i);
          if (text == null)
            if (doNulls)
              text = "null";
            else
              text = " ";
          writer.write(fixedWidth(text, colWidths[i]+1));
        }
        writer.newLine();
      }
    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }

  public String fixedWidth(String s, int width){
    StringBuffer buffer = new StringBuffer("");
    if (s != null) {
      buffer.append(s);
      if (buffer.length() >= width) { //cut off the extra
        buffer.setLength(width);
        return buffer.toString();
      }
    } else{ //s == null
      buffer.append("<null>");
    }
    int diff = width - buffer.length();
    while (diff-- > 0) {
      buffer.append(" ");
    }
    return buffer.toString();
  }

  /**
   * See property called, 'report', for details.
   */
  public void outputResultSet(ResultSet resultSet, BufferedWriter writer){

    if (writer == null)
      writer = new BufferedWriter(new OutputStreamWriter(System.out));

    switch (report) {
      case 0: //comma
      case 1: //plain text without delimiters
      case 5: //quoted text
        outputCommas(
          resultSet,
          doHeading,
          report==0||report==5,
          report==5,
          !doNulls,
          writer);
        break;
      case 2: //fixedwidth
        outputFixedWidth(resultSet,doHeading,null,writer);
        break;
      case 3:
        outputSQL(
          resultSet,
          doHeading,
          report==0,
          writer);
        break;
      case 4:
      case 6:
          outputXML(
            resultSet,
            writer,
            tableElement,
            tableParams,
            rowElement,
            colElement,
            doNulls,
            report==6);
          break;
      case 7:
        outputHTMLTable(resultSet,doHeading,writer);
        break;
      case 8:
        outputBlock(resultSet,doHeading,!doNulls,writer);
        break;
      default:
        outputFixedWidth(resultSet, doHeading, null, writer);
    }
    try {
      writer.flush();
    } catch (Exception e) {
      try {
        writer.write(e.toString());
        writer.newLine();
      } catch (IOException e2) {
      }
    }
  }

  public void setProperties(Properties props){
    if (allowConnection) {
      String oldDriver = driver;
      setDriver(props.getProperty("driver", driver));
      connected = connected && driver.equals(oldDriver);
      String oldURL = url;
      setUrl(props.getProperty("url", url));
      connected = connected && url.equals(oldURL);
      String oldFile = file;
      String setFile = props.getProperty("file");
      if (setFile != null) {
        setFile(setFile);
        connected = connected && setFile.equals(oldFile);
      }
      String oldUser = username;
      setUsername(props.getProperty("name",username));
      connected = connected && username.equals(oldUser);
      String oldPassword = password;
      setPassword(props.getProperty("password",password));
      connected = connected && password.equals(oldPassword);
    }

    if (allowReadWrite) {
      setReadonly(parseBoolean(props.getProperty("readonly", readonly?"true":"false")));
    }
    doHeading = parseBoolean(props.getProperty("heading", doHeading?"true":"false"));
    verbose = parseBoolean(props.getProperty("verbose", verbose?"true":"false"));
    String type = props.getProperty("type", "NONE");
    if (!type.equals("NONE")) {
      report = parseReportType(type);
    }
    tableElement = props.getProperty("doc-element", tableElement);
    rowElement = props.getProperty("row-element", rowElement);
    colElement = props.getProperty("col-element", colElement);
    xmlTag = props.getProperty("xml-tag", "<?xml version=\"1.0\">");
    outputType = props.getProperty("output-type","text/plain");
  }

  boolean parseBoolean(String value){
    return (value != null &&
         value.length()>0 &&
         (value.charAt(0) == 't' || value.charAt(0) == 'T'));
  }

  int parseReportType(String type){
    type = type.toLowerCase();
    if (type.equalsIgnoreCase("plain"))
      return 1;
    else if (type.equalsIgnoreCase("block"))
      return 8;
    else if (type.equalsIgnoreCase("fixedwidth"))
      return 2;
    else if (type.equalsIgnoreCase("commas")||type.equalsIgnoreCase("comma"))
      return 0;
    else if (type.equalsIgnoreCase("html"))
      return 7;
    else if (type.equalsIgnoreCase("xml"))
      return 4;
    else if (type.equalsIgnoreCase("xmlcompressed"))
      return 6;
    else if (type.equalsIgnoreCase("quotes")||type.equalsIgnoreCase("quote"))
      return 5;
    else if (type.equalsIgnoreCase("sql"))
      return 3;
    else
      return 0;
  }

  final static String defaultDriver = "com.borland.datastore.jdbc.DataStoreDriver";


  /** stores the last query sent to the database - used for error reporting */
  String lastQuery;
  /** indicates whether a database connection is currently open */
  boolean connected;
  /** the query statement - it is created as needed */
  Statement statement;
  /** the database connection itself */
  Connection connection;

  /**
   * Create the statement.
   */
  private void createStatement() throws SQLException {
    if (connection != null)
      statement = connection.createStatement();
  }

  /**
   * Close the database connection.
   */
  private void closeDb() throws SQLException {
    if (connection != null)
      connection.close();
    connection = null;
  }

  /**
   * Sets the readonly state of the connection.
   *
   * @param readOnly        True readOnly, false it is read/write.
   */
  private void setDbReadOnly(boolean readOnly) throws SQLException {
    if (connection != null)
      connection.setReadOnly(readOnly);
  }

  /**
   * Opens the database connection, unless queries go through a servlet.
   */
  private void openConnection() throws SQLException {
    if (servlet){
      connection = null;
    } else {
      connection = DriverManager.getConnection(url, username, password);
    }
  }
}
