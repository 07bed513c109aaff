/*
 * Pairs a nested user record with a token string. The outer toString embeds the inner record's
 * toString, so one log line shows the whole login result.
 */
package com.priberix.dmallos.model;

import java.util.ArrayList;

public class UserInfo {

    public userInfoIner userInfo;
    public String token;

    @Override
    public String toString() {
        // A null userInfo prints as userInfo=null instead of throwing, because string
        // concatenation turns null into the text null.
        return "UserInfo{" +
                "userInfo=" + userInfo +
                ", token='" + token + '\'' +
                '}';
    }

    /**
     * Non-static inner class: each instance holds a reference to an enclosing UserInfo, and plain
     * Java code can only create one through an existing UserInfo instance.
     */
    public class userInfoIner {

        public long userId;
        public String userName;
        public int userType;
        public int userStatus;
        public String phoneNo;
        public String userImg;
        public String badgeNo;
        public String email;
        public String yn;
        public String gender;
        public String depId;
        public String jobsId;
        public long orgId;
        public long venderId;
        public String venderName;
        /**
         * stores is a single string, not a list, so any structure inside it has to be parsed by
         * the reader.
         */
        public String stores;
        /**
         * Raw ArrayList, so its elements come out as Object and need casts at the point of use.
         */
        public ArrayList roleList;

        @Override
        public String toString() {
            return "userInfoIner{" +
                    "userId=" + userId +
                    ", userName='" + userName + '\'' +
                    ", userType=" + userType +
                    ", userStatus=" + userStatus +
                    ", phoneNo='" + phoneNo + '\'' +
                    ", userImg='" + userImg + '\'' +
                    ", badgeNo='" + badgeNo + '\'' +
                    ", email='" + email + '\'' +
                    ", yn='" + yn + '\'' +
                    ", gender='" + gender + '\'' +
                    ", depId='" + depId + '\'' +
                    ", jobsId='" + jobsId + '\'' +
                    ", orgId=" + orgId +
                    ", venderId=" + venderId +
                    ", venderName='" + venderName + '\'' +
                    ", stores='" + stores + '\'' +
                    ", roleList=" + roleList +
                    '}';
        }
    }
}
