/*
 * Contract for requests that collect named string fields and named files and expose each as a map
 * keyed by parameter name.
 */
package com.dalneno.convenientcalerdar.request.ExternRequest;

import java.io.File;
import java.util.Map;

/**
 *@Description  : 表单请求数据接口,需要支持字符串和文件的上传
 */
public interface MultiPartRequest {
    void addFileUpload(String param, File file);

    void addStringUpload(String param, String content);

    Map<String, String> getStringUploads();

    Map<String, File> getFileUploads();
}
