/*
 * An abstract BaseAdapter that adds no members of its own.
 */
package cn.vellaza.com.scenemycloud.ui.adapter;

import android.widget.BaseAdapter;

public abstract class MyGridViewAdapter extends BaseAdapter {
}
