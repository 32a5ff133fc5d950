package cn.com.solletia.bbs.bean;

/**
 * store_info of an answer. The app reads none of its fields.
 */
public class StoreInfoBean {
}
