/*
 * Shows a paged list of activities fetched from a web service by HTTP POST, with pull-down to
 * reload and pull-up to load more. onCreate starts initData, which fetches the first page on a
 * worker thread and posts a Message to a Handler on the main thread. The handler stores the list
 * and attaches the adapter. PageUtil wires the pull gestures to showPre, which reloads through
 * initData, and to showNext, which fetches the next page on its own thread and appends it on the
 * UI thread. Both paths share url, map, page, size and activityList, so showNext relies on
 * initData having set url first.
 */
package com.daltaza.pojo.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaza.recruit.R;

import com.loopj.android.image.SmartImageView;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.ActivityPojo;
import com.daltaza.pojo.response.ActivityListResponse;
import com.daltaza.recruit.ActivityDetailActivity;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PageUtil;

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

public class NoteAddActivity extends Activity{
    /**
     * Rows drawn by the adapter, read by position in getView. It stays null until the handler or
     * showNext stores a first page, and pull-up pages are appended to it.
     */
    private List<ActivityPojo> activityList;
    /**
     * Most recent page from showNext, written on the worker thread and read inside the UI-thread
     * Runnable that follows.
     */
    private List<ActivityPojo> pageList;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private ActivityAdapter activityAdapter;
    /**
     * Written by initData's worker thread and read by the handler's case 1, which runs only after
     * that thread has sent its message.
     */
    private ActivityListResponse alResponse;
    private Bundle detailBundle;
    /**
     * Assigned only inside initData's thread, so showNext posts to whatever address the first load
     * set.
     */
    private String url;
    /**
     * Request parameters. initData swaps in a new map on each call, and showNext then overwrites
     * page and size in the current one.
     */
    private Map<String,String> map;
    /**
     * Last page number requested. showNext increments it before sending, so from 1 the first
     * pull-up asks for 2, and a failure brings it back to 1.
     */
    private int page=CommonConstant.activity_page;
    private int size=CommonConstant.activity_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navigationbartest_ui);
        initView();
        initClick();
        initData();
        activityAdapter=new ActivityAdapter();
        initNextPage();
    }

    /**
     * Builds the PageUtil wiring, and its businessMethod supplies the ListView that the handler
     * and showNext later use.
     */
    private void initNextPage() {
        PageUtil pageUtil=new PageUtil(mPullRefreshListView, mListView, activityAdapter, new PageUtil.NextPageListener() {
            @Override
            public void showNext() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Pre-increment so the request carries the next page, which the
                            // failure path below undoes.
                            map.put("page",String.valueOf(++page));
                            map.put("size",String.valueOf(size));
                            HttpResponse httpResponse= HttpUtil.postRequest(url,map,NoteAddActivity.this);
                            if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                                String json=EntityUtils.toString(httpResponse.getEntity());
                                ActivityListResponse activityListResponse= JsonUtil.fromJson(json, ActivityListResponse.class);
                                // A reply without a list falls through to the failure path, just
                                // like a bad status.
                                if(activityListResponse.getActivityList()!=null){
                                    pageList=activityListResponse.getActivityList();
                                    if(pageList!=null&&pageList.size()>0){
                                        // The list is extended and the adapter notified together on
                                        // the UI thread. If the first load failed, the page becomes
                                        // the list and the adapter is set as the handler does.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(activityList==null){
                                                    activityList=pageList;
                                                    mListView.setAdapter(activityAdapter);
                                                }else {
                                                    activityList.addAll(pageList);
                                                }
                                                activityAdapter.notifyDataSetChanged();
                                                mPullRefreshListView.onRefreshComplete();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                                                mPullRefreshListView.onRefreshComplete();
                                            }
                                        });
                                    }
                                    // Skips the page rollback below, which must run only on
                                    // failure. An empty page still counts as handled here.
                                    return;
                                }
                            }
                        }catch (ClientProtocolException e){
                            e.printStackTrace();
                        }catch (IOException e2){
                            e2.printStackTrace();
                        }
                        // The request failed, the status was not 200 or there was no list: give the
                        // page back so the next pull-up asks for it again, and end the refresh.
                        page--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"网络连接异常",Toast.LENGTH_SHORT).show();
                                mPullRefreshListView.onRefreshComplete();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void showPre() {
                // Reloads from the first page with a fresh map, then resets the counters so the
                // next pull-up continues from the first page.
                initData();
                page=CommonConstant.activity_page;
                size=CommonConstant.activity_size;
            }
        });
        pageUtil.setClickListener();
        // mListView comes from PageUtil rather than findViewById, so it is null until this line
        // runs.
        mListView=pageUtil.businessMethod();
    }

    private void initView() {
        mPullRefreshListView=(PullToRefreshListView)findViewById(com.daltaza.recruit.R.id.lv_activity);
    }

    private void initClick() {
    }

    /**
     * Fetches the first page and reports the outcome through handler, never touching views from
     * the worker thread.
     */
    private void initData() {

        // One Message per load. If the status is not 200 or the code is not the success code, what
        // keeps its default of 0, which case 1 never matches.
        final Message message = Message.obtain();

        map=new HashMap<String,String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    url = "http://203.0.113.10/recruitService/activity";
                    // Always asks for page 1, whatever page currently holds.
                    map.put("page","1");
                    map.put("size",String.valueOf(size));
                    HttpResponse httpResponse = HttpUtil.postRequest(url,map,NoteAddActivity.this);
                    // A null response is treated the same as a non-200 status.
                    if (httpResponse != null) {
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String json = EntityUtils.toString(httpResponse.getEntity());
                            alResponse = JsonUtil.fromJson(json, ActivityListResponse.class);
                            // Only a reply whose code equals the success constant marks the load
                            // as done.
                            if (alResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
                                message.what=1;
                                }
                        }
                    }

                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                    message.what=CommonConstant.URL_ERROR;

                } catch (IOException e) {
                    e.printStackTrace();
                    message.what=CommonConstant.NETWORK_ERROR;
                }

                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created in a field initializer during construction on the main thread, so handleMessage runs
     * on the UI thread where views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Replaces any earlier rows, which is how pull-down discards appended pages.
                    // Setting the adapter again redraws the list from the new data.
                    activityList=alResponse.getActivityList();
                    mListView.setAdapter(activityAdapter);
                    break;
                case CommonConstant.NETWORK_ERROR:
                    Toast.makeText(getApplicationContext(),"网络连接异常",Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.URL_ERROR:
                    Toast.makeText(getApplicationContext(),"URL错误",Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Reads activityList directly at draw time, so every change to that list must be followed by
     * notifyDataSetChanged or setAdapter.
     */
    private class ActivityAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            int Lenght;
            // The list is null until a page has loaded, so the view shows no rows.
            if(activityList!=null){
                Lenght=  activityList.size();
            }else {
                Lenght=0;
            }
            return Lenght;
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached only through activityList by position, not through the adapter's
            // item lookup.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the child views cached in the tag, so inflation and lookups
            // happen once per row view.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(NoteAddActivity.this, com.daltaza.recruit.R.layout.activity_layout,null);
                holder.ll=(RelativeLayout) convertView.findViewById(com.daltaza.recruit.R.id.layout);
                holder.siv_activity=(SmartImageView)convertView.findViewById(com.daltaza.recruit.R.id.siv_activity);
                holder.textview=(TextView)convertView.findViewById(com.daltaza.recruit.R.id.textview);
                holder.tv_date=(TextView)convertView.findViewById(com.daltaza.recruit.R.id.tv_date);
                holder.bt_detail=(Button)convertView.findViewById(com.daltaza.recruit.R.id.bt_detail);
                // Drawable alpha runs from 0 to 255, so 120 leaves the row background about 47
                // percent opaque. It is set once, when the row is inflated.
                holder.ll.getBackground().setAlpha(120);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            // The item's image field is a path relative to the service root, joined here into a
            // full URL.
            final String imageUrl="http://203.0.113.10/recruitService/"+activityList.get(position).getImage();
            final String desc=activityList.get(position).getDescription();
            final String name=activityList.get(position).getName();
            final Date datatime=activityList.get(position).getCreateTime();
            holder.siv_activity.setImageUrl(imageUrl);
            holder.textview.setText(name);

            // Built on each call and shows creation time as year-month-day and 24-hour
            // hours:minutes.
            SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateString=formatter.format(datatime);
            holder.tv_date.setText(dateString);
            // Rebound on every call so a recycled row opens the item now shown in it, using the
            // values captured above.
            holder.siv_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(NoteAddActivity.this,ActivityDetailActivity.class);
                    // Sends the image URL, description and name under these keys. The detail
                    // activity must read the same keys.
                    detailBundle=new Bundle();
                    detailBundle.putString("headImage",imageUrl);
                    detailBundle.putString("desc",desc);
                    detailBundle.putString("activity_name",name);
                    intent.putExtras(detailBundle);
                    startActivity(intent);
            }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's child views found once at inflation, so getView can skip findViewById on
     * recycled rows.
     */
    static class ViewHolder{
        RelativeLayout ll;
        SmartImageView siv_activity;
        TextView textview;
        ImageView image;
        TextView tv_date;
        Button bt_detail;
    }

}
