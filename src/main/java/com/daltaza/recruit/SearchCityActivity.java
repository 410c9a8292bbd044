/*
 * Lets the user pick a city from a list read once from a raw UTF-8 resource, one name per line.
 * cities holds the full list and never changes after onCreate, while showList is what the adapter
 * displays and is rebuilt in place by filter on each text change. A tap returns the tapped
 * showList entry as the city extra with result code HomeActivityConstant.RETURN_CITY and closes
 * the screen, so the caller must test for that code rather than RESULT_OK.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.HomeActivityConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市界面：城市列表来自应用自带的数据文件，输入框按名称过滤，点击返回所选城市
 */
public class SearchCityActivity extends Activity implements View.OnClickListener {

	private ImageView iv_fh;
	private EditText filter_edit;
	private ListView country_lvcountry;
	private List<String> cities = new ArrayList<String>();
	/**
	 * The adapter holds this exact list object, so filter must clear and refill it rather than
	 * replace it, or the view stops seeing updates.
	 */
	private List<String> showList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_city);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
		iv_fh.setOnClickListener(this);
		// Must fill cities before showList copies it below.
		initData();
		showList.addAll(cities);
		adapter = new ArrayAdapter<String>(this, R.layout.city_item, R.id.tv_item, showList);
		country_lvcountry.setAdapter(adapter);
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position is within the filtered list, so the lookup uses showList: with
				// filter text jing over Beijing, Nanjing and Shanghai, position 1 is Nanjing.
				intent.putExtra("city", showList.get(position));
				setResult(HomeActivityConstant.RETURN_CITY, intent);
				finish();
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 读取城市数据文件，每行一个城市
	 */
	private void initData() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.cities), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped and names are trimmed; on a read error, the cities read
				// so far are kept.
				if (line.trim().length() > 0) {
					cities.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void filter(String text) {
		showList.clear();
		for (String city : cities) {
			// This is a case-sensitive substring match; empty text matches every city and restores
			// the full list.
			if (city.contains(text)) {
				showList.add(city);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
