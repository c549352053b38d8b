package com.syremex.fis.edu.model;

/**
 * 页面帧数据（BookPageFox.bookAnchors 的元素类型）；页面帧现由 BookFoxResources 解析为 AnchorFox
 */
public class BookAnchor {
}
