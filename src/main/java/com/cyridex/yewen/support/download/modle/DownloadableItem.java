package com.cyridex.yewen.support.download.modle;

/**
 * 可下载的条目，由应用记录
 */
public class DownloadableItem {
}
