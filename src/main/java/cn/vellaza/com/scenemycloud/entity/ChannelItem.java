/*
 * Empty type with no fields or methods, so instances carry no data.
 */
package cn.vellaza.com.scenemycloud.entity;

public class ChannelItem {
}
