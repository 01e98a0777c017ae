/*
 * Imports a delimited text file into a table of an existing DataStore file, using a schema stream
 * that describes the text layout. The command-line entry and importFromFiles open FileInputStreams
 * and pass them to the store-file overload. That overload opens the DataStore with a transaction
 * manager and calls the DataStore overload, which creates the table and loads the rows; it then
 * closes the store and both streams. Errors are printed to standard error rather than rethrown;
 * only importFromFiles lets a FileNotFoundException escape, and runCommandLine prints that too.
 */
package com.borland.sqltools;

import com.borland.datastore.DataStore;
import com.borland.datastore.TxManager;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.TextDataFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImportText {
	
/** usage: java ImportText (datastore) (table name) (text file) (schema file) */
public static void main(String[] args) {
    runCommandLine(args);
}

/**
 * Needs at least four arguments, in the order store, table, text file, schema file. Extra
 * arguments are ignored, and fewer only print the usage line.
 */
static void runCommandLine(String[] args) {
    try {
        if (args.length < 4) {
        System.err.println("Usage:  ImportText " +
                            "(datastore) (table name)  (text file)  (schema file)"); }
        else
            importFromFiles(args[0], args[1], args[2], args[3]);
    }
    catch (Exception x) {
        System.err.println(x);
    }
}

/**
 * Demo path: reads the data from a fixed URL and the schema from a fixed local file into a fixed
 * store and table name.
 */
static void importSampleFromUrl(String[] args) {
    try {
        URL url = new URL("http://localhost/sample.txt");
        importFromStreams("/proj/data/Test32.jds",
                          "NEWTABLE",
                          url.openStream(),
                          new FileInputStream("/comma.schema"));
    }
    catch(Exception x) {
        System.err.println(x);
    }
}

public static void importFromStreams(DataStore dataStore,
                                     String    tableName,
                                     InputStream data,
                                     InputStream schema) {
        try {
            TextDataFile tDataFile = new TextDataFile();
            // Load-on-open is turned off so open() only binds the table; the rows are then loaded
            // explicitly from the given streams.
            tDataFile.setLoadOnOpen(false);
            TableDataSet table = new TableDataSet();
            table.setDataFile(tDataFile);
            table.setStore(dataStore);
            // The same name is used both for the entry inside the store and for the table.
            table.setStoreName(tableName);
            table.setTableName(tableName);
            table.open();

            tDataFile.load(table, data, schema);
            table.close();
        }
        catch (Exception x) {
            System.err.println(x);
        }
    }

public static void importFromStreams(String storeFile, String tableName, InputStream data,
                                     InputStream schema){
    DataStore dataStore = new DataStore();
    try {
        dataStore.setFileName(storeFile);
        File jdsFile = new File(dataStore.getFileName());
        dataStore.setTxManager(new TxManager());
        dataStore.setUserName("ImportText");
        // Only import into an existing datastore file.
        if (!jdsFile.exists())
            System.err.println("Datastore file not found.");
        else {
            dataStore.open();
            importFromStreams(dataStore, tableName, data, schema);
            dataStore.close();
        }
    }
    catch(Exception x) {
        System.err.println(x);
    }
    finally {
        // Both streams are closed here whether or not the import ran, so callers must not reuse
        // them afterwards.
        try { data.close(); schema.close(); } catch (IOException x) {}
    }
}

public static void importFromFiles(String storeFile, String tableName, String dataFile, String schemaFile)
    throws FileNotFoundException {
    importFromStreams(storeFile,
                      tableName,
                      new FileInputStream(dataFile),
                      new FileInputStream(schemaFile));
}

}
