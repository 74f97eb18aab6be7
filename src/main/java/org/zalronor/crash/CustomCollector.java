/*
 * Callback that writes extra data into a HeraStore when it is invoked.
 */
package org.zalronor.crash;

/** 自定义的内容收集器 */
public interface CustomCollector {
  void onHandle(HeraStore heraStore);
}
