/*
 * Ranking result holding a myRank string and a list of Item entries whose fields, including
 * bindCount and rank, are all strings rather than numbers.
 */
package com.priberix.pop.model;

import java.util.ArrayList;

public class RankResponse {
    public String myRank;
    public ArrayList<Item> rankList;
    public class Item {
        public String id;
        public String name;
        public String tel;
        public String bindCount;
        public String rank;

        @Override
        public String toString() {
            return "Item{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", tel='" + tel + '\'' + ", bindCount='" + bindCount + '\'' + ", rank='" + rank + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        // ArrayList's own toString calls Item.toString for each entry, so the whole list prints
        // inline.
        return "RankResponse{" + "myRank='" + myRank + '\'' + ", rankList=" + rankList + '}';
    }

}
