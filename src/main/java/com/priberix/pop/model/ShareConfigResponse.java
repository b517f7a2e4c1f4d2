/*
 * Share settings: a numeric orgSource plus description, icon URL, link and title strings.
 */
package com.priberix.pop.model;

public class ShareConfigResponse {

    public int orgSource;
    public String shareDesc;
    public String shareIconUrl;
    public String shareLink;
    public String shareTitle;

}
