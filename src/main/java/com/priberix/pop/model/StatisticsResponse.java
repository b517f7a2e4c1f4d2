/*
 * A metrics list, each entry an int value with names, plus a long statisticsTime.
 */
package com.priberix.pop.model;

import java.util.ArrayList;

public class StatisticsResponse {

    public ArrayList<Item> metricList;
    public long statisticsTime;
    public class Item {
        public int metricValue;
        public String name;
        public String subName;
    }

}
