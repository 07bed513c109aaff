/*
 * Plain data holder for one store record: identifiers, location coordinates, contact and address
 * text, region-level ids and several numeric flags and states. No field has an initializer, so a
 * new instance holds zeros and nulls until a parser or caller fills it. toString lists every field
 * in declaration order.
 */
package com.priberix.dmallos.model;

public class Stores {

    public long largeArea;
    /**
     * Latitude and longitude are doubles, while every id field here is a long; the type has to
     * match what the source data gives.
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
    public int storeType;
    public long created;
    /**
     * flagOpen is an int while flagOnline is a long, so the two flags are not interchangeable in
     * typed code.
     */
    public int flagOpen;
    public long municipalLevelId;
    public String storeAddress;
    public long provincialLevelId;
    public long managementAreaId;
    public long flagOnline;
    public String storeImg;
    public int status;

    /**
     * Numbers print bare and strings print inside single quotes; a null string prints as 'null',
     * which reads the same as the literal text null.
     */
    @Override
    public String toString() {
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
