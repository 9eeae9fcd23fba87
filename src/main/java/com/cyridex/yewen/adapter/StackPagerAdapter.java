package com.cyridex.yewen.adapter;

/**
 * 层叠翻页适配器，目前只作字段类型
 */
public class StackPagerAdapter {
}
