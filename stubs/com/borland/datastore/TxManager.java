// Stand-in for the maker's com.borland.datastore.TxManager, which no registry serves. The H2
// database behind the stand-in DataStore manages its own transactions, so this only lets a
// store be given one.
package com.borland.datastore;

public class TxManager {
}
