/*
 * Declares one no-argument callback, addFileResult, for implementers to receive.
 */
package com.jalriren.cet6.interances;

/**根据链接添加文件结果监听类
 */

public interface AddFileListener {
    void addFileResult();
}
