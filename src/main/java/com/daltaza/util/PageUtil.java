/*
 * Connects a pull-to-refresh list to paging callbacks. Once setClickListener runs, each refresh
 * starts a task that waits one second. The task then calls showPre for a pull down or showNext for
 * a pull up. The refresh type is read when the refresh begins and is kept in the task.
 * businessMethod replaces the stored ListView with the widget's inner one and returns it.
 */
package com.daltaza.util;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.daltaza.recruit.view.mylistview.PullToRefreshBase;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;

/**
 * 分页工具类
 *
 */
public class PageUtil {
   
	private PullToRefreshListView mPullRefreshListView;  //下拉刷新的listview
	private ListView mListView; //ptr内部的listview
	private BaseAdapter adapter ; //适配器
	
	public PageUtil(PullToRefreshListView mPullRefreshListView, ListView mListView, BaseAdapter adapter,NextPageListener nextPageListener) {
		this.mPullRefreshListView = mPullRefreshListView;
		this.mListView = mListView;
		this.adapter = adapter;
		this.nextPageListener = nextPageListener ;
	}
	
	/**
	 * No paging callback fires until this listener is registered.
	 */
	public void setClickListener(){
		//监听ptr
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
	}
	
	/**
	 * Overwrites the ListView passed to the constructor with the widget's own refreshable view.
	 */
	public ListView businessMethod(){
	
		mListView = mPullRefreshListView.getRefreshableView();
		
		return mListView ;
		
	}

	/**
	 * 分页操作接口	回调
	 *
	 */
	public interface NextPageListener{
		public void showNext() ;
		public void showPre() ;
	}
	//分页接口
	private NextPageListener nextPageListener ; 
	
	//monitor the ptrListview's actions
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		//implements the refresh method
		@Override
		public void onRefresh() {
			//update the datas
			new GetDataTask(mPullRefreshListView.getRefreshType()).execute();
		}
	};
	
	//load the new datas
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Set once in the constructor and compared against the two pull modes in onPostExecute.
		 */
		int pullState ;
		public GetDataTask(int pullState) {
			this.pullState = pullState ;
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// A fixed one-second delay; the returned array is test data that onPostExecute
				// does not use.
				Thread.sleep(1000) ;
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {              //这个方法可以修改数据预显示页面
			//1: 显示上一页并结束刷新, 2: 显示下一页
			if(pullState==PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH){
				// Only the pull-down branch calls onRefreshComplete, and it does so after showPre.
				nextPageListener.showPre() ;
				mPullRefreshListView.onRefreshComplete();
			}
			// The pull-up branch calls showNext but does not end the refresh here.
			if(pullState==PullToRefreshBase.MODE_PULL_UP_TO_REFRESH){
				nextPageListener.showNext(); 
			}
			
			super.onPostExecute(result);
		}
	}
		
	//下拉刷新 测试用部分数据
	private String[] mStrings = { "Abbaye de Belloc"};
}
