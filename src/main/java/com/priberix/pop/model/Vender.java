/*
 * Vender with a name, an id and a list of Store entries, each a name and id.
 */
package com.priberix.pop.model;

import java.util.ArrayList;

public class Vender {

    public String venderName;
    public String venderId;
    public ArrayList<Store> storeList;
    public class Store {
        public String storeName;
        public String storeId;
    }

}
