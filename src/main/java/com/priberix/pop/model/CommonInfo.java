/*
 * Holds one nested CardInfo record made of a show flag and a URL.
 */
package com.priberix.pop.model;

public class CommonInfo {

    public CardInfo mCardInfo;
    public class CardInfo {
        public boolean mCardShow;
        public String mCardUrl;
    }
}
