/*
 * Runs a TaskDelegate's doTask on a shared thread pool and hands the result to taskDone on the
 * main thread. When a progress text is given and the context is a BaseT screen, that screen's
 * dialog is shown before the task and closed just before taskDone. The flag and args pass through
 * unchanged, so one delegate can serve several kinds of task.
 */
package com.syrovel.chevy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.t.BaseT;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务: doTask 在后台线程, taskDone 回到主线程; 有提示文字时显示 BaseT 的进度框
 */
public class SimpleOperation {

	/**
	 * The cached pool creates threads on demand and reuses idle ones, so tasks that run at the
	 * same time don't wait for each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(final TaskDelegate delegate, Context ctx, final int flag,
			String progressText, final Object... args) {
		// The dialog belongs to a screen; the Application (App) and a null text show none.
		final BaseT baseT = (progressText != null && ctx instanceof BaseT) ? (BaseT) ctx : null;
		if (baseT != null) {
			baseT.showDialog(progressText);
		}
		// The handler is bound to the main looper, so execute can be called from any thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpResult result = null;
				try {
					result = delegate.doTask(flag, args);
				} catch (Exception e) {
					// A failed task reaches taskDone as a null result.
					ALog.e(e);
				}
				final HttpResult done = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is closed before taskDone runs, so taskDone can open a new
						// dialog or screen.
						if (baseT != null) {
							baseT.closeDialog();
						}
						delegate.taskDone(flag, done);
					}
				});
			}
		});
	}
}
