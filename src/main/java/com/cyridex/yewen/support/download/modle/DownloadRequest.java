package com.cyridex.yewen.support.download.modle;

/**
 * 下载请求，加入下载失败时回调给DownloadListener
 */
public class DownloadRequest {
}
