/*
 * Shows one question received in the intent extra "object", the paged list of its answers, and
 * lets the user post a reply or accept an answer. Every network call runs on a new worker thread
 * (initData for the first page, showNext for later pages, submit and accept) and reports back by
 * posting a Message to handler, which applies the result on the UI thread. The threads and the
 * handler share map, url, page, size, answerList and the response fields. onCreate must call
 * initView before initClick and initData, because both use the views, and must create the adapter
 * before initNextPage attaches it to the list.
 */
package com.daltaza.pojo.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.AnswerPojo;
import com.daltaza.pojo.entity.NotePojo;
import com.daltaza.pojo.entity.ProblemPojo;
import com.daltaza.pojo.response.AcceptResponse;
import com.daltaza.pojo.response.NoteDetailResponse;
import com.daltaza.pojo.response.RepalyNoteResponse;
import com.daltaza.recruit.R;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PageUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class MyNoteDetailActivity extends Activity {

	private PullToRefreshListView mPullRefreshListView; // 下拉控件
	/**
	 * Request parameters shared by initData and showNext; initData builds a new map on each
	 * refresh, and showNext only overwrites page and size, so problemId carries over.
	 */
	private Map<String, String> map;
	private ListView mListView;
	private SharedPreferences sp;
	/**
	 * Number of the last page requested; showNext raises it before each request and lowers it
	 * again on failure, and a refresh resets it.
	 */
	private int page = CommonConstant.activity_page;
	private int size = CommonConstant.activity_size;
	private NotePojo mNotePojo;
	private NoteDetailResponse noteResponse;
	/**
	 * Rows the adapter shows; handler case 1 replaces the whole list, while next pages are
	 * appended to it.
	 */
	private List<AnswerPojo> answerList;
	/**
	 * Latest batch from a next-page request, handed from the worker thread to the UI thread.
	 */
	private List<AnswerPojo> pageList;
	private NoteReplyAdapter noteAdapter;
	private TextView mNoteContent;
	private TextView mTitle;
	private TextView mNoteTime;
	private TextView mReplayCount;
	private EditText mContent;
	private TextView mSubmit;
	private RepalyNoteResponse mRepalyNoteResponse;
	private ImageView mBack;
	// 头像加载过程
	private AsyncImageLoader imageLoader;
	private View listHeadView;
	private AcceptResponse acceptResponse;

	private LinearLayout mButtomLayout;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list is replaced rather than appended, so a refresh drops rows that earlier
				// pull-ups loaded.
				answerList = noteResponse.getAnswerList();
				noteAdapter.notifyDataSetChanged();
				setViewData(noteResponse.getProblem());
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.REPLAY_NOTE_SUCCESS:
				Toast.makeText(getApplicationContext(),
						mRepalyNoteResponse.getDesc(), Toast.LENGTH_LONG).show();
				mContent.setText("");
				initData();
				// Resetting page makes the next pull-up ask for the page after activity_page; if
				// that is 1, the next request asks for page 2.
				page = CommonConstant.activity_page;
				break;
			case CommonConstant.REPLAY_NOTE_FAIL:
				Toast.makeText(getApplicationContext(),
						mRepalyNoteResponse.getDesc(), Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.REPLAY_NOTE_ACCEPT_SUCCESS:
				initData();
				page = CommonConstant.activity_page;
				Toast.makeText(getApplicationContext(),
						acceptResponse.getDesc(), Toast.LENGTH_SHORT).show();
				mSubmit.setText("");
				break;
			case CommonConstant.REPLAY_NOTE_ACCEPT_FAIL:
				Toast.makeText(getApplicationContext(),
						acceptResponse.getDesc(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	private Bundle b;
	private String url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_detial);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		mNotePojo = (NotePojo) getIntent().getSerializableExtra("object");
		if (mNotePojo == null) {
			finish();
		}
		initView();
		initClick();
		initData();
		noteAdapter = new NoteReplyAdapter();
		// Runs after the adapter exists, because PageUtil receives noteAdapter and the list view
		// is bound to it here.
		initNextPage();
	}

	/**
	 * Hooks the pull-to-refresh list to PageUtil: pulling for the next page runs showNext on a
	 * worker thread, and showPre reloads page one.
	 */
	private void initNextPage() {
		PageUtil pageUtil = new PageUtil(mPullRefreshListView, mListView,
				noteAdapter, new PageUtil.NextPageListener() {
					public void showNext() {
						new Thread(new Runnable() {
							public void run() {
								try {
									// The page number is raised before the request; url and
									// problemId come from the last initData call.
									map.put("page", String.valueOf(++page));
									map.put("size", String.valueOf(size));
									HttpResponse response = HttpUtil
											.postRequest(url, map,
													MyNoteDetailActivity.this);
									if (response.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										String result = EntityUtils
												.toString(response.getEntity());
										final NoteDetailResponse mResponse = JsonUtil
												.fromJson(result,
														NoteDetailResponse.class);
										// A null answer list, like a non-200 status, falls through
										// to the failure path below.
										if (mResponse.getAnswerList() != null) {
											pageList = mResponse
													.getAnswerList();
											if (pageList != null
													&& pageList.size() > 0) { // 加载完成后返回数据的处理过程
												runOnUiThread(new Runnable() {
													public void run() {
														// answerList is still null when the first load has
														// not arrived yet, so the batch becomes the list
														// itself.
														if (answerList == null) {
															answerList = pageList;
														} else {
															answerList.addAll(pageList);
														}
														noteAdapter
																.notifyDataSetChanged(); // 刷新Adapter
														mPullRefreshListView
																.onRefreshComplete(); // 隐藏下拉图标
													}
												});
											} else { // 没有更多数据的处理过程
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(
																getApplicationContext(),
																"没有更多数据",
																Toast.LENGTH_SHORT)
																.show();
														mPullRefreshListView
																.onRefreshComplete();
													}
												});
											}
											// Returning here skips the rollback below, which only
											// runs when no usable reply arrived.
											return;
										}
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// 加载失败：页码退回，结束刷新并提示
								page--;
								runOnUiThread(new Runnable() {
									public void run() {
										mPullRefreshListView.onRefreshComplete();
										handler.sendEmptyMessage(CommonConstant.NETWORK_ERROR);
									}
								});
							}

						}).start();
					}

					// 加载上一页的响应
					public void showPre() {
						initData();
						page = CommonConstant.activity_page;
						size = CommonConstant.activity_size;
					}
				});
		pageUtil.setClickListener();
		// businessMethod returns the list view to use, so the header and adapter are set on that
		// result; the header goes in before setAdapter, as older Android versions require.
		mListView = pageUtil.businessMethod();
		mListView.addHeaderView(listHeadView);
		mListView.setAdapter(noteAdapter);
	}

	/**
	 * Header views live in a separately inflated layout, added later as the list header. Their
	 * text is filled from the intent's note right away, before the server detail replaces it.
	 */
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_activity);
		listHeadView = LayoutInflater.from(this).inflate(
				R.layout.list_head_detail, null);
		mNoteContent = (TextView) listHeadView.findViewById(R.id.note_content);
		mNoteTime = (TextView) listHeadView.findViewById(R.id.time);
		mReplayCount = (TextView) listHeadView.findViewById(R.id.replay_count);
		mBack = (ImageView) findViewById(R.id.back);
		mContent = (EditText) findViewById(R.id.repaly_content);
		mSubmit = (TextView) findViewById(R.id.submit);
		mTitle = (TextView) findViewById(R.id.title);
		mNoteContent.setText(mNotePojo.getContent() + "");
		mNoteTime.setText(getStrTime(mNotePojo.getCreateTime()));
		mTitle.setText(mNotePojo.getUser().getNickname() + "的提问");
		mButtomLayout=(LinearLayout) findViewById(R.id.buttom);
		mButtomLayout.setVisibility(View.GONE);
	}

	/**
	 * A null problem leaves the values taken from the intent on screen.
	 */
	private void setViewData(ProblemPojo problemPojo) {
		if (problemPojo != null) {
			mNoteContent.setText(problemPojo.getContent() + "");
			mNoteTime
					.setText(getStrTime(problemPojo.getCreateTime()) + "");
			mReplayCount.setText(problemPojo.getAnswerNum() + "");
		}
	}

	/**
	 * c_time must be epoch milliseconds as a decimal string; "86400000" gives "1970-01-02" in a
	 * UTC time zone. A null or non-numeric value makes Long.valueOf throw NumberFormatException.
	 */
	private String getStrTime(String c_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long lTime = Long.valueOf(c_time);
		return sdf.format(new Date(lTime));
	}

	private void initClick() {
		mBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		mSubmit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				submit();
			}

		});
	}

	/**
	 * Rejects empty text with a toast, does nothing when no "sign" is stored, and otherwise posts
	 * sign, content and problemId; the handler reloads page one on success.
	 */
	private void submit() {
		// Obtained on the UI thread and filled on the worker thread; what stays 0 for a null or
		// non-200 reply.
		final Message message = Message.obtain();
		final String sign = sp.getString("sign", "");
		final String content = mContent.getText() + "";
		if (content.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的回复内容",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!TextUtils.isEmpty(sign)) {
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, String> params = new HashMap<String, String>();
							params.put("sign", sign);
							params.put("content", content);
							params.put("problemId",
									mNotePojo.getId() + "");
							HttpResponse response = HttpUtil
									.postRequest(
											"http://203.0.113.10/recruitService/question/problem/answer",
											params, MyNoteDetailActivity.this);
							if (response != null) {
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String data = EntityUtils
											.toString(response.getEntity());
									mRepalyNoteResponse = JsonUtil.fromJson(
											data, RepalyNoteResponse.class);
									if (mRepalyNoteResponse.getCode().equals(
											CommonConstant.SUCCESS_CODE)) {
										message.what = CommonConstant.REPLAY_NOTE_SUCCESS;
									} else {
										message.what = CommonConstant.REPLAY_NOTE_FAIL;
									}
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;

						}
						handler.sendMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * Always requests page "1", whatever activity_page holds, and sets url for later next-page
	 * calls.
	 */
	private void initData() {
		final Message message = Message.obtain();
		// 封装map的集合
		map = new HashMap<String, String>();
		new Thread(new Runnable() {
			public void run() {
				try {
					url = "http://203.0.113.10/recruitService/question/problem/detail";
					map.put("page", "1");
					map.put("size", String.valueOf(size));
					map.put("problemId", mNotePojo.getId() + "");
					HttpResponse response = HttpUtil.postRequest(url, map,
							MyNoteDetailActivity.this);
					if (response != null) {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String data = EntityUtils.toString(response
									.getEntity());
							noteResponse = JsonUtil.fromJson(data,
									NoteDetailResponse.class);
							// Any other code leaves what at 0, so the handler ignores the reply.
							if (noteResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = 1;
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Posts sign, answerId and problemId; on success the handler reloads page one so the accepted
	 * status shows.
	 */
	private void accept(final String answerId) {
		final Message message = Message.obtain();
		final String sign = sp.getString("sign", "");
		// 封装map的集合
		final Map<String, String> map = new HashMap<String, String>();
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://203.0.113.10/recruitService/question/answer/accept";
					map.put("sign", sign);
					map.put("answerId", answerId);
					map.put("problemId", mNotePojo.getId() + "");
					HttpResponse response = HttpUtil.postRequest(url, map,
							MyNoteDetailActivity.this);
					if (response != null) {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String data = EntityUtils.toString(response
									.getEntity());
							acceptResponse = JsonUtil.fromJson(data,
									AcceptResponse.class);
							if (acceptResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = CommonConstant.REPLAY_NOTE_ACCEPT_SUCCESS;
							} else {
								message.what = CommonConstant.REPLAY_NOTE_ACCEPT_FAIL;
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Reads answerList directly; getItem and getItemId return fixed values, so callers can't look
	 * up rows through them.
	 */
	private class NoteReplyAdapter extends BaseAdapter {

		public int getCount() {
			return answerList != null ? answerList.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view's tag and rebinds every
		 * child view for the current position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (null == convertView) {
				vh = new ViewHolder();
				convertView = View
						.inflate(MyNoteDetailActivity.this,
								R.layout.list_note_reply_item, null);

				vh.head = (CircleImageView) convertView.findViewById(R.id.head);
				vh.userName = (TextView) convertView
						.findViewById(R.id.username);
				vh.status = (TextView) convertView
						.findViewById(R.id.statu);
				vh.content = (TextView) convertView
						.findViewById(R.id.content);
				vh.time = (TextView) convertView
						.findViewById(R.id.time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final AnswerPojo answerPojo = answerList.get(position);
			if (answerPojo != null) {
				final String headUrl = "http://203.0.113.10/recruitService/"
						+ answerPojo.getUser().getHeadImage();
				// The tag holds the URL so the download callback only sets the bitmap if the
				// recycled view still shows this row.
				vh.head.setTag(headUrl);
				imageLoader = new AsyncImageLoader(MyNoteDetailActivity.this);
				if (!TextUtils.isEmpty(headUrl)) {
					Bitmap bitmap = imageLoader.loadImage(vh.head, headUrl,
							new AsyncImageLoader.ImageDownloadedCallBack() {

								public void onImageDownloaded(
										ImageView imageView, Bitmap bitmap) {
									if (imageView.getTag() != null
											&& imageView.getTag().equals(
													headUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					// 如果缓存中存在该图片，则直接在相应的ImageView中显示出来
					if (bitmap != null) {
						vh.head.setImageBitmap(bitmap);
					}
				}
				vh.userName.setText(answerList.get(position).getUser()
						.getNickname()
						+ "");
				vh.content.setText(answerList.get(position).getContent() + "");
				vh.time.setText(getStrTime(answerList.get(position)
						.getCreateTime()));

				if (answerList.get(position).getStatus() == 0) {
					vh.status.setVisibility(View.VISIBLE);

				} else {
					vh.status.setVisibility(View.VISIBLE);
				}

			}
			
			// Status 0 on the question disables the button and labels it accepted; only answers
			// with status 0 stay visible. Any other status makes the button clickable.
			if (mNotePojo.getStatus() == 0) {
				vh.status.setClickable(false);
				vh.status.setEnabled(false);
				vh.status.setText("已被采纳");
				if(answerList.get(position).getStatus()==0){
					vh.status.setVisibility(View.VISIBLE);
				}else{
					vh.status.setVisibility(View.GONE);
				}
			} else {
				vh.status.setClickable(true);
				vh.status.setEnabled(true);
			}
			
			// Set again on each bind so a recycled row accepts the answer of its current position.
			vh.status.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					accept(answerPojo.getId() + "");
				}

			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		CircleImageView head;
		TextView userName;
		TextView content;
		TextView status;
		TextView time;
	}

	/**
	 * The analytics agent's onPause and onResume are paired to time the session on this screen.
	 */
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
