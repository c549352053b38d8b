package com.syremex.fis.edu.widget;

/**
 * Declaration order fixes ordinal() values 0 to 6. Reordering changes them.
 */
enum MediaFoxState{// 定义常量,0开始，后面累加1
    INVALID ,//播放器无效状态
    ERROR,//发生错误
    PREPARING ,//正在准备播放，播放前的缓冲
    PREPARED ,//准备播放完成，可以开始播放
    PLAYING ,//播放中
    SEEK_TO_ING,//音频跳转中
    PAUSE ,//暂停
}
