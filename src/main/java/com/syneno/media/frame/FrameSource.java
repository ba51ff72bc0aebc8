package com.syneno.media.frame;

import android.graphics.Bitmap;

/**
 * 帧数据源接口
 */
public interface FrameSource {

    /**
     * 获取帧总数
     *
     * @return 总帧数
     */
    int getFrameCount();

    /**
     * 获取指定索引的帧 Bitmap
     *
     * @param index 帧索引（从 0 开始）
     * @return 帧 Bitmap
     */
    Bitmap getFrame(int index);

    /**
     * 获取当前帧索引
     *
     * @return 当前帧索引
     */
    int getCurrentIndex();

    /**
     * 资源是否已就绪
     *
     * @return true 表示帧资源已加载完毕
     */
    boolean isLoaded();

    /**
     * 释放资源
     */
    void release();
}
