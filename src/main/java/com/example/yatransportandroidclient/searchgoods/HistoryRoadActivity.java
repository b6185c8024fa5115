/*
 * Lists saved route searches from RoadHistoryDao and lets the user pick one or delete one.
 * initView loads every row into mList before the adapter is attached. A tap returns the chosen
 * Roads to the caller as the "data" extra with RESULT_OK. A long press asks for confirmation, then
 * deletes the row from the DAO and from mList. The back button finishes with RESULT_CANCELED.
 */
package com.example.yatransportandroidclient.searchgoods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.velvarel.bean.Roads;
import com.velvarel.db.dao.RoadHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class HistoryRoadActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * In-memory copy of the DAO rows. It is the adapter's only data source, so deletions must
	 * update both it and the DAO.
	 */
	private List<Roads> mList = new ArrayList<Roads>();
	private HistoryAdapter mAdapter;
	private RoadHistoryDao dao = new RoadHistoryDao();

	@Override
	public void initView() {
		List<Roads> list = dao.queryAll();
		mList.addAll(list);
		ListView lvHistory = $(R.id.lvHistory);
		lvHistory.setAdapter(mAdapter = new HistoryAdapter());
	}

	@Override
	public void initEvent() {
		ListView lvHistory = $(R.id.lvHistory);
		lvHistory.setOnItemClickListener(this);
		lvHistory.setOnItemLongClickListener(this);
		$(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_history;
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Hides the list when mList is empty. This runs each time the ListView asks for the
			// count, so it also applies after the last row is deleted.
			$(R.id.lvHistory).setVisibility(mList.size() == 0 ? View.GONE : View.VISIBLE);
			return mList.size();
		}

		@Override
		public Roads getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the stored route id rather than the position as the row id.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Standard view recycling: new rows are inflated and get a holder tag, and recycled
			// rows reuse their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoryRoadActivity.this).inflate(R.layout.adapter_road_history, parent, false);
				
				holder = new ViewHolder();
				holder.txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);
				holder.txtTo = (TextView) convertView.findViewById(R.id.txtTo);
				holder.txtCarType = (TextView) convertView.findViewById(R.id.txtCarType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Roads curRoad = getItem(position);
			
			// An empty origin, destination or vehicle type is shown as the "no limit" text.
			if (TextUtils.isEmpty(curRoad.getFrom())) {
				holder.txtFrom.setText("不限");
			} else {
				holder.txtFrom.setText(curRoad.getFrom());
			}
			
			if (TextUtils.isEmpty(curRoad.getTo())) {
				holder.txtTo.setText("不限");
			} else {
				holder.txtTo.setText(curRoad.getTo());
			}
			if (TextUtils.isEmpty(curRoad.getCarType())) {
				holder.txtCarType.setText("不限");
			} else {
				holder.txtCarType.setText(curRoad.getCarType());
			}
			return convertView;
		}
	}

	class ViewHolder {
		private LinearLayout layout;
		private TextView txtFrom,txtTo,txtCarType;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final Roads road = mList.get(position);
		String mFrom = TextUtils.isEmpty(road.getFrom()) ? "不限" : road.getFrom(),
				 mTo = TextUtils.isEmpty(road.getTo()) ? "不限" : road.getTo();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(HistoryRoadActivity.this);
		builder.setMessage("是否删除路线（" + mFrom + "→" + mTo + "）？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is deleted by its id and removed from the list at the position captured
				// when the dialog opened. The adapter is then refreshed.
				dao.delete(road.getId());
				HistoryRoadActivity.this.mList.remove(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.create().show();
		// Returning true consumes the long press, so no tap is also handled for it.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position >= 0) {
			Intent data = new Intent();
			// Roads is put as an extra, so it must be Serializable or Parcelable. The caller reads
			// it under the key "data".
			data.putExtra("data", mList.get(position));
			setResult(RESULT_OK, data);
			finish();
		} else {
			setResult(RESULT_CANCELED);
		}
	}
}
