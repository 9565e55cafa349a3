/*
 * Shows a loading dialog while a caller's job runs in the background, then hands the result back
 * on the main thread. Every showDialog overload funnels into the three-argument version. That
 * version stores the callback, flag and tips in fields, cancels any earlier GetDataTask and starts
 * a new one on a newly created cached thread pool. The task's onPreExecute builds and shows the
 * dialog, doInBackground calls the callback on a worker thread, and onPostExecute dismisses the
 * dialog and calls onMainExecute. ctx must be an Activity, because the task casts it to one.
 */
package com.belraria.videodownloader.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.Utility;

import java.util.concurrent.Executors;

public class ProgressDlg {
	/**
	 * doInBackground runs on a worker thread and receives an empty params array, since the task is
	 * started with no arguments; its return value goes unchanged to onMainExecute on the main
	 * thread.
	 */
	public interface EventsInProgressDlg{
		Object doInBackground(String... params);
		void onMainExecute(Object object);
	}

	public ProgressDialog progressDialog;
	public String szTips;
	public GetDataTask getDataTask;
	public EventsInProgressDlg eventsInProgressDlg;
	public Context ctx;
	public boolean isShowProgress;
	public TextView txv_progress;

	public DialogInterface.OnDismissListener onDismissListener;
	public ProgressDlg(Context ctx) {
		this.ctx = ctx;
	}

	public void closeProgressDlg() {
		// Any exception thrown while checking or dismissing the dialog is swallowed.
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}catch (Exception e){}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so when
	 * that is the main thread, setTextTips can be called from doInBackground.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				txv_progress.setText(Utility.getSafeString(msg.obj));
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Call only after a shown dialog has assigned txv_progress; if the tips were empty when the
	 * dialog was built, the text view is GONE and later updates stay hidden.
	 */
	public void setTextTips(String szTips) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = szTips;
		mHandler.sendMessage(msg);
	}

	public void showDialog() {
		showDialog(null, true);
	}
	/**
	 * 显示加载框
	 * @param szTips 加载时的提示语句
	 */
	public void showDialog(String szTips) {
		// Stored here because the chain below passes "", and empty tips never overwrite the field,
		// so these tips still reach onPreExecute.
		this.szTips = szTips;
		showDialog(null, true);
	}

	public void showDialog(EventsInProgressDlg eventsInProgressDlg) {
		showDialog(eventsInProgressDlg, true);
	}


	public void showDialog(EventsInProgressDlg eventsInProgressDlg,String szTips) {
		showDialog(eventsInProgressDlg, true,szTips);
	}

	public void showDialog(EventsInProgressDlg eventsInProgressDlg, boolean isShowProgress) {
		showDialog(eventsInProgressDlg, isShowProgress,"");
	}

	public void showDialog(EventsInProgressDlg eventsInProgressDlg, boolean isShowProgress,String szTips) {
		// Tips therefore persist across calls: a later showDialog without tips shows the last
		// non-empty ones.
		if (!(TextUtils.isEmpty(szTips))) {
			this.szTips = szTips;
		}
		
		this.eventsInProgressDlg = eventsInProgressDlg;
		this.isShowProgress = isShowProgress;
		if (getDataTask!=null) {
			getDataTask.cancel(true);
			getDataTask=null;
		}
		getDataTask = new GetDataTask();
		getDataTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public class GetDataTask extends AsyncTask<String, Void, Object> {

		@Override
		public Object doInBackground(String... params) {
			Object object = null;
			if (eventsInProgressDlg != null) {
				object = eventsInProgressDlg.doInBackground(params);
			}
			return object;
		}

		@Override
		public void onPostExecute(Object result) {
			// With a null callback the dialog is not dismissed here and stays up until
			// closeProgressDlg is called.
			if (progressDialog != null && eventsInProgressDlg != null && !((Activity) ctx).isFinishing()) {
				progressDialog.dismiss();
			}
			if (eventsInProgressDlg != null) {
				eventsInProgressDlg.onMainExecute(result);
			}

		}

		@Override
		public void onPreExecute() {
			// 在执行之前先显示加载框
			if (isShowProgress) {
				// 先判断是否已有加载标志，如有则先隐藏
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Activity activity = (Activity) ctx;
				if (activity != null && !activity.isFinishing()) {
					progressDialog = new ProgressDialog(ctx, R.style.style_dialog_themeProgress);
					progressDialog.setCanceledOnTouchOutside(false); // 取消提示框区域点击事件
					progressDialog.setMessage("加载中...");
					progressDialog.setIndeterminate(false);
					progressDialog.show();
					if (onDismissListener != null) {
						progressDialog.setOnDismissListener(onDismissListener);
					}
					// 自定义加载样式
					LayoutInflater inflater = LayoutInflater.from(ctx);
					View progressView = inflater.inflate(R.layout.dialog_view_progress, null);
					txv_progress = progressView.findViewById(R.id.txv_progress);
					if (!(TextUtils.isEmpty(szTips))) {
						txv_progress.setText(szTips);
					} else {
						txv_progress.setVisibility(View.GONE);
					}

					progressDialog.setContentView(progressView);
				}
			}
		}

		@Override
		public void onCancelled() {
			// After showDialog replaced this task, the dialog belongs to the new job.
			if (progressDialog != null && getDataTask == this) {
				progressDialog.dismiss();
			}
			super.onCancelled();
		}

	}
}
