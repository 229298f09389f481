/*
 * Shows the comments of one news item in a two-line list. onCreate reads the news id from the
 * intent and issues a single GET for it. The reply replaces the mComments array, which the adapter
 * reads directly, and notifying the adapter redraws the list. An empty view appears when there are
 * no comments, or after an error that checkTokenExpired does not claim.
 */
package com.ralrano.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.AppHttpUrls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of one news item ("news_id"), newest first, as the server lists them.
 */
public class NewsCommentPager extends BaseActivity {

    private VolleyRequestHelper mRequestHelper;
    /**
     * The array starts empty, so the adapter reports zero rows until the reply arrives.
     */
    private JSONArray mComments = new JSONArray();
    private BaseAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comment_pager);
        mRequestHelper = new VolleyRequestHelper(this, "NewsCommentPager");
        findViewById(R.id.news_comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.news_comment_empty);
        ListView list = (ListView) findViewById(R.id.news_comment_list);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mComments.length();
            }

            @Override
            public Object getItem(int position) {
                return mComments.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row view is inflated only when there is none to reuse, from the platform's
                    // two-line list item.
                    convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                // The first line is the commenter's name, two spaces, and the creation time
                // formatted by GeneralTools. The second line is the comment text.
                JSONObject comment = mComments.optJSONObject(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.optString("real_name")
                        + "  " + GeneralTools.formatDate(comment.optString("create_time"), NewsCommentPager.this));
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(comment.optString("comment"));
                return convertView;
            }
        };
        list.setAdapter(mAdapter);
        // A missing extra gives 0, and the id is appended directly to the URL, for example
        // URL_NEWS_COMMENT followed by 12.
        int newsId = getIntent().getIntExtra("news_id", 0);
        mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_NEWS_COMMENT + newsId, 60 * 1000 * 3, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray results = response.optJSONArray("results");
                        // A reply without "results" becomes an empty array, so getCount and
                        // getItem always have an array to read.
                        mComments = results == null ? new JSONArray() : results;
                        mEmptyView.setVisibility(mComments.length() == 0 ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When checkTokenExpired returns true, the empty view is left unchanged.
                        if (!GeneralTools.checkTokenExpired(NewsCommentPager.this, error)) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }
}
