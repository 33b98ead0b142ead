/*
 * Declares an empty class with no fields or methods.
 */
package cn.vellaza.com.scenemycloud.server.utils.photo;

public class PhotoUtils {
}
