/*
 * Base for crash collectors: onPreHandle returns an InterceptorResult, CONTINUE by default, and
 * onPostHandle and onShutdown are empty hooks that subclasses may override.
 */
package org.zalronor.crash;

public abstract class BaseCollector {
  public enum InterceptorResult {
    EXIT,
    SKIP,
    CONTINUE
  }

  /**
   * 允许程序加入额外的自定义信息
   * @param heraStore   存储接口
   * @param uncaughtThread   发生崩溃的线程
   * @param uncaughtThrowable   发生崩溃时的异常堆栈
   */
  public abstract void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable);

  public void onPostHandle() {
  }

  public void onShutdown() {
  }


  public InterceptorResult onPreHandle(Thread uncaughtThread, Throwable uncaughtThrowable) {
    return InterceptorResult.CONTINUE;
  }
}
