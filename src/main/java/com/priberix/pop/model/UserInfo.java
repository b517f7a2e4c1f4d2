package com.priberix.pop.model;

/**
 * 用户信息
 */

public class UserInfo {
    /**
     * getHeader in CommonRNModule parses the stored "pop_user_info" JSON into this class and
     * passes only token on.
     */
    public long userId;
    public String userName;
    public int userType;
    public String loginName;
    public String phone;
    /**
     * storeId and venderId are long here, while PushBean carries them as Strings.
     */
    public long storeId;
    public String storeName;
    public long venderId;
    public String vernderName;
    public String token;

    @Override
    public String toString() {
        return "UserInfo{" +
                ", token=" + token + '\'' +
                "userId=" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userType=" + userType + '\'' +
                ", loginName='" + loginName + '\'' +
                ", phone='" + phone + '\'' +
                ", storeId='" + storeId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", venderId='" + venderId + '\'' +
                ", vernderName='" + vernderName + '\'' +
                '}';
    }
}
