/*
 * Serializable type with no fields, only a fixed serialVersionUID.
 */
package cn.vellaza.com.scenemycloud.db;

import java.io.Serializable;

public class GroupMembers implements Serializable {
	private static final long serialVersionUID = -8067640310867001560L;
}
