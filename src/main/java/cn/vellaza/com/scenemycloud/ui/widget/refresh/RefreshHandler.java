package cn.vellaza.com.scenemycloud.ui.widget.refresh;

public interface RefreshHandler {
    void onRefresh(QRefreshLayout refresh);

    void onLoadMore(QRefreshLayout refresh);
}
