// Stand-in for the maker's com.borland.datastore.DataStore, which no registry serves: creates
// the directory of a store and the H2 database in it (see DataStoreConnection).
package com.borland.datastore;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;

public class DataStore extends DataStoreConnection {

    /** H2 keeps its own transaction log. */
    public void setTxManager(TxManager txManager) {
    }

    /** Creates the store and opens it. */
    public void create() throws SQLException {
        new File(fileName).mkdirs();
        connection = connect(fileName, false, false);
        Statement s = connection.createStatement();
        s.execute("CREATE USER IF NOT EXISTS " + READER + " PASSWORD ''");
        s.execute("GRANT SELECT ON SCHEMA PUBLIC TO " + READER);
        s.close();
    }
}
