/*
 * Negative integer codes for two file failures: a file that does not exist and a download that
 * failed.
 */
package com.obreria.constant;

public class ErrorCode {
    /**
     * 文件不存在
     */
    public static final int ERROR_FILE_NOT_FOUND = -1;
    /**
     * 文件下载失败
     */
    public static final int ERROR_FILE_DOWNLOAD_FAILED = -2;
}
