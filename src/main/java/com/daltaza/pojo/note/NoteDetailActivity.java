/*
 * Shows one question passed in through the launching intent, lists its replies in a
 * pull-to-refresh list, and lets the user post a reply. onCreate builds the header and buttons and
 * then starts initData, which fetches page one on a worker thread and posts a Message to the
 * main-thread handler; the handler installs the answers and refreshes the header. Paging through
 * PageUtil reuses the url and map that initData left in fields, bumps the page counter and appends
 * to the same answer list. A reply goes out through submit, and on success the handler reloads
 * page one and resets the page counter.
 */
package com.daltaza.pojo.note;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.AnswerPojo;
import com.daltaza.pojo.entity.NotePojo;
import com.daltaza.pojo.entity.ProblemPojo;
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

public class NoteDetailActivity extends Activity {
    private PullToRefreshListView mPullRefreshListView;
    private NoteReplyAdapter noteAdapter;
    /**
     * Holds the last page-one response; the initData worker writes it and handler case 1 reads it
     * on the main thread.
     */
    private NoteDetailResponse noteResponse;
    private AsyncImageLoader imageLoader;
    private ListView mListView;
    private View listHeadView;
    private TextView mNoteContent;
    private TextView mNoteTime;
    private TextView mReplayCount;
    private NotePojo mNotePojo;
    /**
     * Written by the submit worker and read by the handler to show the server's desc text for both
     * success and failure.
     */
    private RepalyNoteResponse mRepalyNoteResponse;
    private Bundle bundle;
    /**
     * Set inside the initData worker; showNext posts to the same url, so a next-page load relies
     * on initData having run first.
     */
    private String url;
    /**
     * The page most recently fetched by showNext, handed from the worker to the UI-thread
     * Runnable.
     */
    private List<AnswerPojo> pageList;
    /**
     * Backing list for the adapter: handler case 1 replaces it with page one, and showNext appends
     * later pages, both on the main thread.
     */
    private List<AnswerPojo> answerList;
    /**
     * Shared request parameters: initData puts problemId here, and showNext only overwrites page
     * and size, so the id carries over to every later page.
     */
    private Map<String, String> map;
    private EditText mContent;
    private Button mSubmit;
    private TextView mTitle;
    private SharedPreferences sp;
    private ImageView mBack;
    // 当前请求的页
    private int page = CommonConstant.activity_page;
    // 一页的数据 size
    private int size = CommonConstant.activity_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_note_detial);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // Every later step reads this note (id, content, time, user, status), so without it the
        // activity closes at once.
        mNotePojo = (NotePojo) getIntent().getSerializableExtra("object");
        if (mNotePojo == null) {
            finish();
            return;
        }
        // initView must come before initClick, because the listeners attach to the buttons it
        // looks up.
        initView();
        initClick();
        initData();
        // Built before initNextPage, which hands it to PageUtil and sets it on the list.
        noteAdapter = new NoteReplyAdapter();
        initNextPage();
    }

    private void initNextPage() {
        PageUtil pageUtil = new PageUtil(mPullRefreshListView, mListView,
                noteAdapter, new PageUtil.NextPageListener() {

                    @Override
                    public void showPre() {
                        // A pull from the top reloads page one and resets the counters, so the
                        // next showNext asks for activity_page + 1.
                        initData();
                        page = CommonConstant.activity_page;
                        size = CommonConstant.activity_size;
                    }

                    @Override
                    public void showNext() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The compound assignment stores and returns the new value; if
                                    // page is 1, this sends "2" and leaves page at 2.
                                    map.put("page", String.valueOf(page += 1));
                                    map.put("size", String.valueOf(size));
                                    HttpResponse response = HttpUtil
                                            .postRequest(url, map,
                                                    NoteDetailActivity.this);
                                    if (response.getStatusLine()
                                            .getStatusCode() == HttpStatus.SC_OK) {
                                        String result = EntityUtils
                                                .toString(response.getEntity());
                                        NoteDetailResponse noteListResponse = JsonUtil
                                                .fromJson(result,
                                                        NoteDetailResponse.class);
                                        // A response with no answer list skips this block and
                                        // falls through to the failure path below, which rolls the
                                        // page back.
                                        if (noteListResponse.getAnswerList() != null) {
                                            pageList = noteListResponse
                                                    .getAnswerList();
                                            if (pageList != null
                                                    && pageList.size() > 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // answerList is still null if page one has not
                                                        // arrived yet, so the fetched page becomes the list
                                                        // itself.
                                                        if (answerList == null) {
                                                            answerList = pageList;
                                                        } else {
                                                            answerList.addAll(pageList);
                                                        }
                                                        noteAdapter
                                                                .notifyDataSetChanged();
                                                        mPullRefreshListView
                                                                .onRefreshComplete();
                                                    }
                                                });
                                            } else {
                                                // An empty page ends the refresh with a no-more-data
                                                // toast and does not roll the page counter back.
                                                runOnUiThread(new Runnable() {
                                                    @Override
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
                                            // Returning here skips the rollback and error toast
                                            // meant for failed requests.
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
                                // The error toast is sent through the handler, which runs on the
                                // main thread like this Runnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPullRefreshListView.onRefreshComplete();
                                        handler.sendEmptyMessage(CommonConstant.NETWORK_ERROR);
                                    }
                                });
                            }
                        }).start();
                    }
                });
        // PageUtil returns the list view it manages, and the header row and adapter are attached
        // to that view.
        pageUtil.setClickListener();
        mListView = pageUtil.businessMethod();
        // The header is added before setAdapter, because older Android releases throw if
        // addHeaderView is called after an adapter is set.
        mListView.addHeaderView(listHeadView);
        mListView.setAdapter(noteAdapter);
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_activity);
        // Inflated with no parent because it is only used as a list header row holding the note
        // text, date and reply count.
        listHeadView = LayoutInflater.from(this).inflate(
                R.layout.list_head_detail, null);
        mNoteContent = (TextView) listHeadView.findViewById(R.id.note_content);
        mNoteTime = (TextView) listHeadView.findViewById(R.id.time);
        mReplayCount = (TextView) listHeadView.findViewById(R.id.replay_count);
        mBack = (ImageView) findViewById(R.id.back);
        mContent = (EditText) findViewById(R.id.repaly_content);
        mSubmit = (Button) findViewById(R.id.submit);
        mTitle = (TextView) findViewById(R.id.title);
        // Concatenating "" turns the content into a String, so a null content shows as "null".
        mNoteContent.setText(mNotePojo.getContent() + "");
        mNoteTime.setText(getStrTime(mNotePojo.getCreateTime()));
        mTitle.setText(mNotePojo.getUser().getNickname() + "的提问");
        // 如果该问题已经采纳，那么就不能在提问了
        if (mNotePojo.getStatus() == 0) {
            mSubmit.setClickable(false);
            mSubmit.setEnabled(false);
            mSubmit.setBackgroundColor(Color.rgb(204, 204, 204));
        }

    }

    /**
     * Overwrites the header with the server's copy of the problem and fills in the reply count,
     * which is set only here; a null problem leaves the values taken from the intent.
     */
    private void setViewData(ProblemPojo problemPojo) {
        if (problemPojo != null) {
            mNoteContent.setText(problemPojo.getContent() + "");
            mNoteTime.setText(getStrTime(problemPojo.getCreateTime()) + "");
            mReplayCount.setText(problemPojo.getAnswerNum() + "");
        }
    }

    /**
     * Treats the string as epoch milliseconds and formats the date in the default time zone; for
     * example "0" gives 1970-01-01 under UTC. A null or non-numeric string makes Long.valueOf
     * throw NumberFormatException.
     */
    private String getStrTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long lTime = Long.valueOf(time);
        return sdf.format(new Date(lTime));
    }

    private void initClick() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Status 0 is the same state that disabled the button in initView, so a reply is refused
        // even if the click still arrives.
        if (mNotePojo == null || mNotePojo.getStatus() == 0) {
            return;
        }
        // Obtained on the UI thread and filled in by the worker; if no branch sets what, it keeps
        // 0 and the handler takes whichever case matches 0, otherwise the default.
        final Message message = Message.obtain();
        final String sign = sp.getString("sign", "");
        // Concatenation turns the Editable into a String; only an empty string is rejected, so
        // text of only spaces is still sent.
        final String content = "" + mContent.getText();
        if (content.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入您的回复内容",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // With no stored sign value the method returns without any message to the user.
        if(TextUtils.isEmpty(sign)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A local map keeps the reply parameters apart from the shared paging map.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sign", sign);
                    map.put("content", content);
                    map.put("problemId", mNotePojo.getId() + "");
                    HttpResponse response = HttpUtil
                            .postRequest(
                                    "http://203.0.113.10/recruitService/question/problem/answer",
                                    map, NoteDetailActivity.this);
                    if (response != null
                            && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(response
                                .getEntity());
                        mRepalyNoteResponse = JsonUtil.fromJson(result,
                                RepalyNoteResponse.class);
                        if (mRepalyNoteResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
                            message.what = CommonConstant.REPLAY_NOTE_SUCCESS;
                        } else {
                            message.what = CommonConstant.REPLAY_NOTE_FAIL;
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    message.what = CommonConstant.URL_ERROR;
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = CommonConstant.NETWORK_ERROR;
                }
                // The handler was created on the main thread, so the toast and reload run there
                // whatever this worker did.
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Each call replaces the map, so any page and size left by showNext are discarded before page
     * one is requested.
     */
    private void initData() {
        final Message message = Message.obtain();
        map = new HashMap<String, String>();
        // 刷新到第一页
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    url = "http://203.0.113.10/recruitService/question/problem/detail";
                    // Always requests page one, whatever activity_page holds.
                    map.put("page", "1");
                    map.put("size", String.valueOf(size));
                    map.put("problemId", mNotePojo.getId() + "");
                    HttpResponse response = HttpUtil.postRequest(url, map,
                            NoteDetailActivity.this);
                    response.getStatusLine().getStatusCode();
                    if (response != null
                            && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(response
                                .getEntity());
                        noteResponse = JsonUtil.fromJson(result,
                                NoteDetailResponse.class);
                        // what is set to 1 only for a success code; any other code leaves it at 0,
                        // and the list is not updated.
                        if (noteResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
                            message.what = 1;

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

    @Override
    protected void onPause() {
        // Pauses and resumes the analytics session in step with the activity lifecycle.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private class NoteReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes straight from answerList, so rows appear only after the handler
            // or showNext has set it.
            return answerList != null ? answerList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; rows are read by position from answerList
            // in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteReplyAdapter.ViewHolder vh = null;
            // Recycled rows keep their ViewHolder as the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(NoteDetailActivity.this,
                        R.layout.list_note_reply_item, null);
                vh.head = (CircleImageView) convertView.findViewById(R.id.head);
                vh.userName = (TextView) convertView
                        .findViewById(R.id.username);
                vh.status = (TextView) convertView.findViewById(R.id.statu);
                vh.content = (TextView) convertView.findViewById(R.id.content);
                vh.time = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(vh);
            } else {
                vh = (NoteReplyAdapter.ViewHolder) convertView.getTag();
            }
            // The ListView wraps this adapter for the header row, so positions here already
            // exclude the header and index answerList directly.
            final AnswerPojo answerPojo = answerList.get(position);
            if (answerPojo != null) {
                final String headUrl = "http://203.0.113.10/recruitService/"
                        + answerPojo.getUser()
                        .getHeadImage();
                // The tag records which URL this ImageView is waiting for, so a late download is
                // dropped if the row has since been recycled for another reply.
                vh.head.setTag(headUrl);
                imageLoader = new AsyncImageLoader(NoteDetailActivity.this);
                // ListView调用加载图片方法，传入ImageView，URL，及一个回调函数
                if (!TextUtils.isEmpty(headUrl)) {
                    Bitmap bitmap = imageLoader.loadImage(vh.head, headUrl,
                            new AsyncImageLoader.ImageDownloadedCallBack() {
                                @Override
                                public void onImageDownloaded(
                                        ImageView imageView, Bitmap bitmap) {
                                    if (imageView.getTag() != null
                                            && imageView.getTag()
                                            .equals(headUrl)) {
                                        imageView.setImageBitmap(bitmap);

                                    }
                                }
                            });
                    // A bitmap returned right away is shown at once; the callback handles the case
                    // where the image arrives later.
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
                // Status 0 shows the adopted label; every other status hides it, so a recycled row
                // does not keep a stale label.
                if (answerList.get(position).getStatus() == 0) {
                    vh.status.setVisibility(View.VISIBLE);
                    vh.status.setText("已被采纳");
                } else {
                    vh.status.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView head;
            TextView userName;
            TextView status;
            TextView content;
            TextView time;
        }
    }

    /**
     * Runs on the main thread and receives every worker result through Message.what, so list and
     * view changes happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Replacing the list drops any pages appended by showNext, so the view goes
                    // back to page one only.
                    answerList = noteResponse.getAnswerList();
                    noteAdapter.notifyDataSetChanged();
                    setViewData(noteResponse.getProblem());
                    break;
                case CommonConstant.NETWORK_ERROR:
                    Toast.makeText(getApplicationContext(), "网络连接异常",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.URL_ERROR:
                    Toast.makeText(getApplicationContext(), "URL错误",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.REPLAY_NOTE_SUCCESS:
                    Toast.makeText(getApplicationContext(),
                            mRepalyNoteResponse.getDesc(), Toast.LENGTH_LONG)
                            .show();
                    // After a successful reply the input is cleared and page one is reloaded so
                    // the new answer shows; the page counter is reset, but size is left as it is.
                    mContent.setText("");
                    // 重新加载一次
                    initData();
                    page = CommonConstant.activity_page;
                    break;
                case CommonConstant.REPLAY_NOTE_FAIL:
                    // The server's desc text is shown as the failure reason; the input is kept so
                    // the user can retry.
                    Toast.makeText(getApplicationContext(),
                            mRepalyNoteResponse.getDesc(), Toast.LENGTH_LONG)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

}
