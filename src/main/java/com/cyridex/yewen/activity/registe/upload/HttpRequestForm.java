package com.cyridex.yewen.activity.registe.upload;

import java.util.LinkedHashMap;

/**
 * 表单字段: 字段名到值
 */
public class HttpRequestForm extends LinkedHashMap<String, String> {
}
