/*
 * Groups int codes for the ways a web page is entered, such as product detail, help center, user
 * agreement, external browser, promotions, pre-sale and payment pages. The values are not
 * contiguous: -1 is the default, 1 to 9 cover the first kinds, and 11, 16 and 18 follow with gaps,
 * so these constants have to be matched exactly rather than by range.
 */
package com.priberix.dmallos.page.web;

public class InWebType {

    public static final String NAME = "InWebType";
    /** 默认方式 */
    public static final int DEFAULT_IN_TYPE = -1;
    /** 商品更多详情H5类型 */
    public static final int PRODUCT_MORE_DETAIL_TYPE = 1;
    /** 帮助中心H5类型 */
    public static final int HELP_CENTER_TYPE = 2;
    /** 用户协议H5类型 */
    public static final int USER_VIEW_PROTOCEL = 3;
    /** 在外部浏览器打开类型 */
    public static final int OUT_APP_H5_TYPE = 4;
    /** 用户中心推广类型 */
    public static final int USER_PROMOTION = 5;
    /** 应用内的推广& 推荐链接详情页面 */
    public static final int H5_PROMOTION_DETAIL = 6;
    /** 新的预售列表页 */
    public static final int H5_PRE_SALE_LIST = 7;
    /** 新的预售主页 */
    public static final int H5_PRE_SALE = 8;
    /** 新的预售支付详情 */
    public static final int H5_PRE_SALE_PAY = 9;
    /** 普通h5页面url */
    public static final int H5_NORMAL_TYPE = 11;
    /** 秒杀预约 */
    public static final int H5_PRE_MIAOSHA_PAY = 16;
    /** 海淘支付结算页 */
    public static final int H5_OVER_SEAS_PAY = 18;



}
