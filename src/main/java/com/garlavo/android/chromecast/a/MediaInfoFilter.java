package com.garlavo.android.chromecast.a;

import com.google.android.gms.cast.MediaInfo;

/**
 * 信息过滤器
 */
public interface MediaInfoFilter {

    /**
     * 过滤媒体信息
     *
     * @param mediaInfo 流地址信息
     * @return true 接受；false 拒绝接受
     */
    public boolean accept(MediaInfo mediaInfo);
}
