package com.priberix.pop.model;

/**
 * 用户信息
 */

public class UserInfo {
    /**
     * getHeader in CommonRNModule parses the stored "pop_user_info" JSON into this class and
     * passes only token on. Every field is a String because Version B's AccountPreference stores
     * and restores each declared field as text; Gson reads JSON numbers into them as their digits.
     */
    public String userId;
    public String userName;
    public String userType;
    public String loginName;
    public String phone;
    public String storeId;
    public String storeName;
    public String venderId;
    public String vernderName;
    public String venderName;
    public String idCard;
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
                ", venderName='" + venderName + '\'' +
                ", idCard='" + idCard + '\'' +
                '}';
    }
}
