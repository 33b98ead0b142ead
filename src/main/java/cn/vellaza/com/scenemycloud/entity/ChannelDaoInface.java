package cn.vellaza.com.scenemycloud.entity;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {
	/**
	 * 删除feed_data中的指定记录
	 * @param where
	 * @param args
	 */
	public boolean deleteCache(String where, String[] args);
	
	/**
	 * 更新feed_data中的指定记录
	 * @param cv
	 * @param where
	 * @param args
	 */
	public boolean updateCache(ContentValues cv, String where, String[] args);
	
	/**
	 * 新增feed_data中的数据
	 * @param content
	 */
	public boolean addCache(ChannelItem content);
	
	/**
	 * 详情feed_data中指定的数据
	 * @param selection
	 * @param args
	 */
	public Map<String, String> viewCache(String selection, String[] args);
	
	/**
	 * 返回多条数据
	 * @param selection
	 * @param args
	 */
	public List<Map<String, String>> listCache(String selection, String[] args);
	
	public void clearFeedTable();
}
