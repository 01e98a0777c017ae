// Stand-in for the maker's JDBC driver com.borland.datastore.jdbc.DataStoreDriver, which no
// registry serves: takes jdbc:borland:dslocal:F and hands on to H2's driver for the database in
// store directory F, which must exist. A read-only connection is reopened as H2's reader user.
package com.borland.datastore.jdbc;

import com.borland.datastore.DataStoreConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DataStoreDriver extends org.h2.Driver {

    static final String PREFIX = "jdbc:borland:dslocal:";

    static {
        try {
            DriverManager.registerDriver(new DataStoreDriver());
        }
        catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String fileName = url.substring(PREFIX.length());
        return (Connection)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class},
            new StoreConnection(fileName, DataStoreConnection.connect(fileName, false, true)));
    }

    /** Passes each call to the H2 connection, which setReadOnly swaps for the other user's. */
    static class StoreConnection implements InvocationHandler {
        String fileName;
        Connection target;
        boolean readOnly;

        StoreConnection(String fileName, Connection target) {
            this.fileName = fileName;
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("setReadOnly")) {
                boolean wanted = ((Boolean)args[0]).booleanValue();
                if (wanted != readOnly) {
                    Connection old = target;
                    target = DataStoreConnection.connect(fileName, wanted, true);
                    old.close();
                    readOnly = wanted;
                }
                return null;
            }
            if (method.getName().equals("isReadOnly"))
                return Boolean.valueOf(readOnly);
            try {
                return method.invoke(target, args);
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
