package com.zenvoria.bjdkj.cityPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择城市. The picked city goes back in the "name" extra with result code RESULT_CANCELED (0):
 * MyChannelDetailActivity takes the city only for result code 0, and CreateChannelActivity reads
 * RESULT_OK on request 0 as its gallery result. Back returns no data, which every caller ignores.
 */
public class CityActivity extends Activity {

	private static final String[] CITIES = { "北京", "上海", "天津", "重庆", "广州", "深圳",
			"杭州", "南京", "苏州", "武汉", "成都", "西安", "长沙", "郑州", "济南", "青岛", "沈阳",
			"大连", "哈尔滨", "长春", "石家庄", "太原", "合肥", "福州", "厦门", "南昌", "南宁", "海口",
			"昆明", "贵阳", "兰州", "西宁", "银川", "乌鲁木齐", "呼和浩特", "拉萨", "香港", "澳门",
			"台北" };

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.lv_city)
	ListView mCityListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		mtitleTextView.setText("选择城市");
		mCityListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, CITIES));
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_CANCELED, new Intent().putExtra("name", CITIES[position]));
				finish();
			}
		});
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
