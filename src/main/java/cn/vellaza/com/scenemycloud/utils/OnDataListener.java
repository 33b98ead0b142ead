package cn.vellaza.com.scenemycloud.utils;

import cn.vellaza.com.scenemycloud.server.network.http.HttpException;

public interface OnDataListener {
    /**
     * Does the request work named by requestCode. It either returns a result object or throws
     * HttpException.
     */
    public Object doInBackground(String requestCode) throws HttpException;
    public void onSuccess(Object result);
    public void onFailure(int error, Object msg);
}
