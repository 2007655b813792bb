/*
 * The callback pair SimpleOperation drives. The flag given to execute comes back unchanged in both
 * calls.
 */
package com.syrovel.chevy.util;

import com.syrovel.chevy.core.HttpResult;

/**
 * SimpleOperation 的回调: doTask 在后台线程执行, taskDone 在主线程收到结果(失败时为null)
 */
public interface TaskDelegate {

	HttpResult doTask(int flag, Object... args) throws Exception;

	void taskDone(int flag, HttpResult result);
}
