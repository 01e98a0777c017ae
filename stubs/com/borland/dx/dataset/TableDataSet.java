// Stand-in for the maker's com.borland.dx.dataset.TableDataSet, which no registry serves: names
// a table in a store, for TextDataFile.load to fill.
package com.borland.dx.dataset;

import com.borland.datastore.DataStoreConnection;

public class TableDataSet {

    DataStoreConnection store;
    String storeName;

    /** The data file is handed the table when it loads. */
    public void setDataFile(TextDataFile dataFile) {
    }

    public void setStore(DataStoreConnection store) {
        this.store = store;
    }

    /** The name of the table in the store. */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /** The same table: the store's name for it is the one used. */
    public void setTableName(String tableName) {
    }

    /** The table lives in the store's database: nothing is held open here. */
    public void open() {
    }

    public void close() {
    }
}
