/*
 * Searches map points of interest by keyword and returns the one the user taps. The search button
 * starts an asynchronous PoiSearch with this activity as its listener. onPoiSearched refills the
 * shared list shown by the adapter. Tapping a row sends that item's region names, title and
 * coordinates back with result code 111 and closes the screen.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.beibeistudent.adapter.LocalPoiAddressAdapter;
import com.example.beibeistudent.entity.LocalPoitem;
import com.example.beibeistudent.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//按关键字搜索地址, 选中后返回给新增地址界面
public class PoiKeywordSearchActivity extends Activity implements PoiSearch.OnPoiSearchListener {
	private ImageView backImageView;
	private EditText keywordEditText;
	private Button searchButton;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * The adapter holds this same list instance, so the list is changed in place and the adapter
	 * notified, never replaced.
	 */
	private List<LocalPoitem> list;
	private LocalPoiAddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poikeywordsearch_activity);
		list = new ArrayList<LocalPoitem>();
		backImageView = (ImageView) findViewById(R.id.poi_back);
		keywordEditText = (EditText) findViewById(R.id.poikeyWord);
		searchButton = (Button) findViewById(R.id.btn_search);
		progressBar = (ProgressBar) findViewById(R.id.poi_ProgressBar);
		listView = (ListView) findViewById(R.id.poi_result_listview);
		adapter = new LocalPoiAddressAdapter(this, list);
		listView.setAdapter(adapter);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so a keyword of only spaces counts as empty and no search starts.
				String keyword = keywordEditText.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					ToastUtil.show(PoiKeywordSearchActivity.this, "请输入搜索关键字");
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// A new search object for each tap, with this activity receiving its result.
					PoiSearch poiSearch = new PoiSearch(PoiKeywordSearchActivity.this,
							new PoiSearch.Query(keyword, "", ""));
					poiSearch.setOnPoiSearchListener(PoiKeywordSearchActivity.this);
					poiSearch.searchPOIAsyn();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalPoitem poi = list.get(position);
				// The title goes back under the address key, and the coordinates go back as
				// strings under latitude1 and longitude1.
				setResult(111, new Intent().putExtra("provice", poi.getProvice())
						.putExtra("city", poi.getCity()).putExtra("district", poi.getDistrict())
						.putExtra("address", poi.getTitle()).putExtra("latitude1", poi.getLatitude())
						.putExtra("longitude1", poi.getLongitude()));
				finish();
			}
		});
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		progressBar.setVisibility(View.GONE);
		// Cleared first, so a failed or empty search also removes the previous results.
		list.clear();
		if (rCode != PoiSearch.SUCCESS) {
			// Any code other than success is passed to ToastUtil.showerror.
			ToastUtil.showerror(this, rCode);
		} else if (result.getPois().isEmpty()) {
			ToastUtil.show(this, R.string.no_result);
		} else {
			for (PoiItem item : result.getPois()) {
				LocalPoitem poi = new LocalPoitem();
				poi.setTitle(item.getTitle());
				poi.setSnippet(item.getSnippet());
				poi.setProvice(item.getProvinceName());
				poi.setCity(item.getCityName());
				poi.setDistrict(item.getAdName());
				// Coordinates are kept as strings, matching the string extras returned on
				// selection.
				poi.setLatitude(String.valueOf(item.getLatLonPoint().getLatitude()));
				poi.setLongitude(String.valueOf(item.getLatLonPoint().getLongitude()));
				list.add(poi);
			}
		}
		// Runs on every outcome, so the list view shows the cleared or refilled data.
		adapter.notifyDataSetChanged();
	}
}
