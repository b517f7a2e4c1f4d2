/*
 * List of bound users; each Item has a long userId, phone, click flag, action time strings and a
 * list of AchieveItem name, code and complete entries.
 */
package com.priberix.pop.model;

import java.util.ArrayList;

public class UserListResponse {

    public ArrayList<Item> bindList;

    public class Item {
        public long userId;
        public String phone;
        public boolean click;
        public String actionTimeLabel;
        public String actionTime;
        public ArrayList<AchieveItem> achieveList;
    }

    public class AchieveItem {
        public String name;
        public String code;
        public boolean complete;
    }

}
