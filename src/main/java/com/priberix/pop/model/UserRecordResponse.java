/*
 * Serializable record history: a phone label and Record entries, each with a DetailInfo holding a
 * button value and a list of name and value DetailItem pairs. Because the nested classes are inner
 * classes, serializing one also writes its enclosing UserRecordResponse.
 */
package com.priberix.pop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserRecordResponse implements Serializable {

    public String phoneLabel;
    public ArrayList<Record> records;

    public class Record implements Serializable {
        public String desc;
        public String time;
        public int highlight;
        public String invalidReason;
        public DetailInfo detailInfo;
    }

    public class DetailInfo implements Serializable {
        public String btnValue;
        public List<DetailItem> popupValue;
    }

    public class DetailItem implements Serializable {
        public String name;
        public String value;
    }
}
