package cn.vellaza.com.scenemycloud.ui.widget.xrecyclerview;

/***********************************************************
 * <p/>
 * 功能描述：下拉刷新头
 * <p/>
 ***********************************************************/
interface BaseRefreshHeader {
    /**
     * Header state codes. Implementations compare these by value, so each must stay distinct.
     */
    int STATE_NORMAL = 0;

    int STATE_RELEASE_TO_REFRESH = 1;

    int STATE_REFRESHING = 2;

    int STATE_DONE = 3;

    /**
     * Called once the refresh work ends, so the header can leave STATE_REFRESHING.
     */
    void refreshComplate();

	/*
     * This method will be called when the listener is pulling. Tips: The
	 * Listener will be pulled down several times in a pull. In this method, you
	 * can change the header state to be released for refreshing
	 */

    void onMove(float delta);

	             /*
     * This method will be called when the listener is released. Tips: The
	 * Listener will be released only once in a pull for refreshing. In this
	 * method,you can call listener to do pulling refresh.
	 * 
	 * @return Return true if you handle pulling refresh,else return false
	 * indicating that the pulling refresh will be cancelled.
	 */

    boolean releaseAction();
}
