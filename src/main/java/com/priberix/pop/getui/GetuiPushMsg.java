/*
 * Push message shape parsed from payload JSON, plus a pushId used as the notification id.
 */
package com.priberix.pop.getui;

public class GetuiPushMsg extends BaseDto
{
    public String title;
    public String content;
    public PushMsgExtra extras;
    public int pushId;

    public GetuiPushMsg()
    {
        super();
    }
}
