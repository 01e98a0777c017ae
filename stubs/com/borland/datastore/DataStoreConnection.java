// Stand-in for the maker's com.borland.datastore.DataStoreConnection, which no registry serves:
// a connection to a store. A store named F is a directory F holding an H2 database; the engine
// has no users of its own, so H2 is opened with fixed credentials whatever the user name.
package com.borland.datastore;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class DataStoreConnection {

    /** H2's own users: the owner, and one that may only read. */
    static final String OWNER = "DATASTORE", READER = "READER";

    String fileName;
    Connection connection;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** Any user is accepted. */
    public void setUserName(String userName) {
    }

    /** Opens the existing store. */
    public void open() throws SQLException {
        connection = connect(fileName, false, true);
    }

    public void close() throws SQLException {
        if (connection != null)
            connection.close();
        connection = null;
    }

    /** The open connection to the store's database. */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Opens the H2 database in store directory fileName, as the reader when readOnly; when
     * mustExist, a missing one ends in H2's "not found" error instead of being created.
     */
    public static Connection connect(String fileName, boolean readOnly, boolean mustExist)
        throws SQLException {
        Properties p = new Properties();
        p.put("user", readOnly ? READER : OWNER);
        p.put("password", "");
        String path = new File(fileName).getAbsoluteFile().toPath().normalize() + File.separator + "data";
        return org.h2.Driver.load().connect("jdbc:h2:" + path + (mustExist ? ";IFEXISTS=TRUE" : ""), p);
    }
}
