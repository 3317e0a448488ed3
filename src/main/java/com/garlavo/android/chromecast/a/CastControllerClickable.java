package com.garlavo.android.chromecast.a;

/**
 * 标志 mini controller 是否响应点击的接口。
 */
public interface CastControllerClickable {

    /**
     * 返回是否控制器响应点击事件
     * @return true 响应；false 不响应
     */
    public boolean isCastControllerClickable();
}
