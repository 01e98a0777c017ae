// Stand-in for the maker's com.borland.dx.dataset.TextDataFile, which no registry serves: loads
// delimited text into a table of a store, as its schema describes. The schema is plain
// 'key = value' text: SEPARATOR (',' if absent), DELIMITER ('"' if absent), and FIELD0, FIELD1,
// ... = name,Variant.TYPE,precision,scale for the columns in order.
package com.borland.dx.dataset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class TextDataFile {

    /** The length of a STRING column whose precision is -1. */
    static final int STRING_LENGTH = 50;

    /** Rows load only when load is called. */
    public void setLoadOnOpen(boolean loadOnOpen) {
    }

    /**
     * Creates the table when the store lacks it, then inserts a row for each line of data.
     */
    public void load(TableDataSet table, InputStream data, InputStream schema)
        throws IOException, SQLException {
        Properties p = new Properties();
        BufferedReader reader = new BufferedReader(new InputStreamReader(schema));
        String line;
        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq > 0)
                p.put(line.substring(0, eq).trim().toUpperCase(), line.substring(eq + 1).trim());
        }
        reader.close();
        char separator = p.getProperty("SEPARATOR", ",").charAt(0);
        char delimiter = p.getProperty("DELIMITER", "\"").charAt(0);

        StringBuffer columns = new StringBuffer();
        StringBuffer params = new StringBuffer();
        int count = 0;
        String field;
        while ((field = p.getProperty("FIELD" + count)) != null) {
            String[] parts = field.split(",");
            if (count++ > 0) {
                columns.append(", ");
                params.append(", ");
            }
            columns.append(parts[0].trim()).append(' ').append(sqlType(parts));
            params.append('?');
        }

        Connection connection = table.store.getConnection();
        PreparedStatement create = connection.prepareStatement(
            "CREATE TABLE IF NOT EXISTS " + table.storeName + " (" + columns + ")");
        create.execute();
        create.close();
        PreparedStatement insert = connection.prepareStatement(
            "INSERT INTO " + table.storeName + " VALUES (" + params + ")");
        reader = new BufferedReader(new InputStreamReader(data));
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() == 0)
                continue;
            Vector values = split(line, separator, delimiter);
            for (int i = 0; i < count; i++) {
                String value = i < values.size() ? (String)values.elementAt(i) : "";
                insert.setString(i + 1, value.length() == 0 ? null : value);
            }
            insert.executeUpdate();
        }
        reader.close();
        insert.close();
    }

    /** The SQL type for name,Variant.TYPE,precision,scale. */
    static String sqlType(String[] parts) {
        String type = parts[1].trim().toUpperCase();
        type = type.substring(type.indexOf('.') + 1);
        int precision = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : -1;
        int scale = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : -1;
        if (type.equals("STRING"))
            return "VARCHAR(" + (precision > 0 ? precision : STRING_LENGTH) + ")";
        if (type.equals("INT"))
            return "INTEGER";
        if (type.equals("SHORT"))
            return "SMALLINT";
        if (type.equals("LONG"))
            return "BIGINT";
        if (type.equals("DOUBLE"))
            return "DOUBLE PRECISION";
        if (type.equals("FLOAT"))
            return "REAL";
        if (type.equals("BIGDECIMAL"))
            return precision > 0 ? "DECIMAL(" + precision + ", " + Math.max(scale, 0) + ")" : "DECIMAL";
        if (type.equals("BOOLEAN") || type.equals("DATE") || type.equals("TIME")
            || type.equals("TIMESTAMP"))
            return type;
        throw new IllegalArgumentException("Unknown field type: " + parts[1]);
    }

    /** Splits a line at each separator outside a pair of delimiters. */
    static Vector split(String line, char separator, char delimiter) {
        Vector values = new Vector();
        StringBuffer value = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == delimiter)
                quoted = !quoted;
            else if (c == separator && !quoted) {
                values.addElement(value.toString().trim());
                value.setLength(0);
            }
            else
                value.append(c);
        }
        values.addElement(value.toString().trim());
        return values;
    }
}
