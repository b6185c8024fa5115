package com.example.yatransportandroidclient.searchgoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds route rows to a list layout. Each row is a map with the keys guid, sposition, eposition
 * and gcount, as built by MakeRoadData. When delflag is 1, each row shows a checkbox. Tapping it
 * asks for confirmation, then deleteMakeRoadInfo runs on a worker thread. The row is removed on
 * the UI thread only if that call reports success. The context must be an Activity, because
 * results are posted back through runOnUiThread.
 */
public class MakeRoadAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, Object>> dataList;
	private int resource;
	private String hostname;
	private int port;
	private String userguid,username;
	/**
	 * 1 shows the per-row delete checkbox; any other value hides it. A successful delete sets it
	 * to 1.
	 */
	public int delflag;

	class Util {
		TextView roadlistguid,roadstartp,roadendp,roadofgoodsnum;
		CheckBox delroadsel;
	}

	public MakeRoadAdapter(Context context, List<Map<String, Object>> dataList, int resource,
                           String hostname,int port,String userguid,String username,int delflag) {
		this.context = context;
		this.dataList = dataList;
		this.resource = resource;
		this.hostname=hostname;
		this.port=port;
		this.userguid=userguid;
		this.username=username;
		this.delflag=delflag;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (dataList != null && dataList.size() > 0) {
			final Util util = new Util();
			// A fresh row view is inflated on every call and convertView is not reused, so each
			// row gets its own listener and holder.
			convertView = LayoutInflater.from(context).inflate(resource, null);
			util.roadlistguid = ((TextView) convertView.findViewById(R.id.roadlistguid));
			util.roadstartp = (TextView) convertView.findViewById(R.id.roadstartp);
			util.roadendp = (TextView) convertView.findViewById(R.id.roadendp);
			util.roadofgoodsnum = (TextView) convertView.findViewById(R.id.roadofgoodsnum);
			util.delroadsel = (CheckBox) convertView.findViewById(R.id.delroadsel);

			if (delflag == 1) {
				util.delroadsel.setVisibility(View.VISIBLE);
			} else {
				util.delroadsel.setVisibility(View.GONE);
			}

			Map<String, Object> map = dataList.get(position);

			util.roadlistguid.setText(map.get("guid").toString());
			util.roadstartp.setText(map.get("sposition").toString());
			util.roadendp.setText(map.get("eposition").toString());
			// The listener captures this row's guid and position at bind time. The position is
			// later used to remove the entry from dataList.
			util.delroadsel.setOnClickListener(new delRoadListener(util, map.get("guid").toString(), position));
			// A goods count of "0" hides the count view. Any other value is shown as text.
			if (map.get("gcount").toString().equals("0")) {
				util.roadofgoodsnum.setVisibility(View.GONE);
			} else {
				util.roadofgoodsnum.setText(map.get("gcount").toString());
			}
			convertView.setTag(util);
		}
		return convertView;
	}

	class delRoadListener implements View.OnClickListener {
		private Util util;
		private String roadguid;
		private int position;

		public delRoadListener(Util util, String roadguid, int position) {
			this.util = util;
			this.roadguid = roadguid;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			AlertDialog outdialog = new AlertDialog.Builder(context )
					.setTitle("提示")
					.setMessage("确认删除该线路")
					.setNegativeButton(R.string.dialogregbtname,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Network work runs off the UI thread. The list change
											// and dialogs are posted back with runOnUiThread,
											// since views may only be changed on the UI thread.
											final boolean delok = deleteMakeRoadInfo(roadguid);
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// 服务器删除失败时保留该行
													if (!delok) {
														new AlertDialog.Builder(context).setTitle("提示").setMessage("网络链接错误，请稍后再试")
																.setNegativeButton(R.string.dialogregbtname, null).show();
														return;
													}
									// Reached only after a successful server delete. The list then
									// drops the row and refreshes.
									dataList.remove(position);
                                    delflag=1;
									notifyDataSetChanged();
												}
											});
										}
									}).start();
								}
							})
					.setPositiveButton(R.string.cancelname,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							}).show();
		}
	}

	// 删除我的定制路线信息
	private boolean deleteMakeRoadInfo(String mrguid)
	{
		try {
			Socket client = new Socket();
			InetSocketAddress isa = new InetSocketAddress(hostname, port);
			client.connect(isa,3000);
			OutputStream outputStream = client.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(outputStream);
			InputStream inputStream = client.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(inputStream);

			SysData bkSysData = new SysData();
			bkSysData.setUnitflag("unit1");
			bkSysData.setSearchflag("56");

			List<Object> objectList = new ArrayList<Object>();
			objectList.add(mrguid);
			objectList.add(userguid);
			bkSysData.setCondationlist(objectList);

			oos.writeObject(bkSysData);

			oos.flush();
			oos.close();
			outputStream.flush();
			outputStream.close();
			ois.close();
			inputStream.close();
			client.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

}
