/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served by any registry): the callback that
 * FinalHttp calls on the UI thread with a download's progress and its outcome. All methods do
 * nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
