/*
 * Store record holding identity, coordinates, region level IDs, status flags and timestamps as
 * public fields that callers read and write directly; toString joins every field in declaration
 * order into one line for logs.
 */
package com.priberix.pop.model;

/**
 * @description: 门店信息
 */
public class Stores {

    /**
     * Numeric IDs here are long, so values beyond the int range still fit.
     */
    public long largeArea;
    /**
     * Coordinates are doubles, keeping the fractional part that an integer field would drop.
     */
    public double latitude;
    public long venderId;
    public String remark;
    public long districtLevelId;
    public long yn;
    public long modified;
    public String storeName;
    public String tel;
    public long id;
    public String sapId;
    public double longitude;
    public long stationId;
    public String owner;
    /**
     * storeType, flagOpen and status are int while the other flag-like fields are long; every
     * numeric field reads 0 until assigned.
     */
    public int storeType;
    public long created;
    public int flagOpen;
    public long municipalLevelId;
    public String storeAddress;
    public long provincialLevelId;
    public long managementAreaId;
    public long flagOnline;
    public String storeImg;
    public int status;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so an unset storeName
        // prints as 'null' inside quotes.
        return "Stores{" +
                "largeArea=" + largeArea +
                ", latitude=" + latitude +
                ", venderId=" + venderId +
                ", remark='" + remark + '\'' +
                ", districtLevelId=" + districtLevelId +
                ", yn=" + yn +
                ", modified=" + modified +
                ", storeName='" + storeName + '\'' +
                ", tel='" + tel + '\'' +
                ", id=" + id +
                ", sapId='" + sapId + '\'' +
                ", longitude=" + longitude +
                ", stationId=" + stationId +
                ", owner='" + owner + '\'' +
                ", storeType=" + storeType +
                ", created=" + created +
                ", flagOpen=" + flagOpen +
                ", municipalLevelId=" + municipalLevelId +
                ", storeAddress='" + storeAddress + '\'' +
                ", provincialLevelId=" + provincialLevelId +
                ", managementAreaId=" + managementAreaId +
                ", flagOnline=" + flagOnline +
                ", storeImg='" + storeImg + '\'' +
                ", status=" + status +
                '}';
    }
}
