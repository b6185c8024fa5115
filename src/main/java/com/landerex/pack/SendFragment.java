/*
 * Builds a home screen of menu tiles that open other activities carrying the connection and user
 * details, a three-image banner carousel, and a warning label set by a periodic server check.
 * Connection details and user identity come from the fragment arguments in onCreateView. Each
 * server call opens a socket to hostname:port, writes one SysData request through object streams
 * and reads a SysData reply. The banner and warning calls run on worker threads and reach the
 * views through the handle and revtimeHandle Handlers. Banner work reads the switch delay first,
 * then the image names, then downloads the images and posts runable, which shows them and starts a
 * repeating CountDownTimer.
 */
package com.landerex.pack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.yatransportandroidclient.GoodsRealTimeSendActivity;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.RegMessageActivity;
import com.renlebex.pack.GownSendHistoryActivity;
import com.renlebex.pack.GownSendInfoActivity;
import com.renlebex.self.GownSelfBillManageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SendFragment extends Fragment {
	private String hostname;
	private int port;
	private Context mContext;
	private Bitmap bitmap = null;
	private LinearLayout btnrealtime;// 实时调单
	private LinearLayout btnleftsolidlay;// 发布货源
	private LinearLayout btnrightsolidlay;// 历史发布
	private LinearLayout gownmybillm;// 我的调单
	private String username;
	private String userguid;
	private ViewFlipper viewFlipper;// 图片滚动效果变量
	private float x1, x2, y1, y2; // 获得触屏坐标点
	private int lastX;// 界面滑动坐标用于计算滑动效果变量
	private ResizeImageView show1, show2, show3;
	private String yuming = "www.transport-portal.example";
	/**
	 * Filled with the decoded banners by the worker thread before runable reads them on the UI
	 * thread.
	 */
	private List<Bitmap> maplist = new ArrayList<Bitmap>();
	/**
	 * Banner switch delay in seconds from the server; stays -1 if that request fails, and runable
	 * treats any value of 0 or less as a 10 s default.
	 */
	private int mideatime = -1;
	// 定义统一请求处理函数
	private Handler handle = new Handler();
	private TextView truckrevwarning;// 车主收单提示变量
	private CountDownTimer fliptimer;// 轮播切换计时
	// 统一运行内容
	private Runnable runable = new Runnable() {
		@Override
		public void run() {
			// Skips the update if the fragment was detached from its activity while the worker
			// thread was downloading.
			if (maplist.size() > 0 && getActivity() != null) {
				show1.setImageBitmap(maplist.get(0));
				show2.setImageBitmap(maplist.get(1));
				show3.setImageBitmap(maplist.get(2));
				// 恢复内存分配
				if (bitmap.isRecycled()) {
					bitmap.recycle();// 回收图像所占的内存空间
					System.gc();// 提醒系统及时回收
				}
				final Animation in = AnimationUtils.loadAnimation(getActivity(),
						R.layout.in_alpha);
				final Animation out = AnimationUtils.loadAnimation(getActivity(),
						R.layout.out_alpha);
				// Example: a server delay of 5 gives a 5000 ms countdown; -1 or 0 keeps 10000 ms.
				int datatime = 10;
				if (mideatime > 0) {
					datatime = mideatime;
				}
				// The 100 s tick interval exceeds the countdown and onTick is empty, so only
				// onFinish matters; calling start() there again turns the one-shot timer into a
				// flip that repeats every datatime seconds.
				fliptimer = new CountDownTimer(datatime * 1000, 100 * 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						viewFlipper.setInAnimation(in);
						viewFlipper.setOutAnimation(out);
						viewFlipper.showNext();
						this.start();
					}
				}.start();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hzfragment_send, container, false);
		Bundle bundle = getArguments();
		// getArguments must return a Bundle holding these four keys; a null Bundle throws here.
		hostname = bundle.getString("hostname");
		port = bundle.getInt("port");
		username = bundle.getString("username");
		userguid = bundle.getString("userguid");
		// 创建主页菜单按钮
		createMyButton(view);
		getHzSendBillnum();
		// Network work stays off the UI thread; this thread reads the delay, then the images.
		new getBannerPictThread(view).start();// 开启线程请求轮播图片地址集合数据
		// 页面按钮事件
		myEvent();
		// 进行车主收单提示更新
		revtimeHandle.postDelayed(revAble, 120 * 1000);
		return view;
	}

	class getBannerPictThread extends Thread {
		private View view;

		public getBannerPictThread(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			// Runs before createMyPictImage so mideatime is set by the time runable reads it.
			getMediaTime();
			createMyPictImage(view);
		}
	}

	private void createMyPictImage(View view) {
		String purl = "http://" + hostname
				+ "/transweb/webapp/yatransserver/uploadBinner/";
		// Only the first three names are used; a shorter list or a failed download throws inside
		// the try, so runable is never posted and the carousel does not start.
		List<Object> bklist = getBinnerPict();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks the decoder for the one-byte-per-pixel config; BitmapFactory treats this as a
			// preference and may pick another format.
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			URL sUrl = new URL(purl + bklist.get(0).toString());
			InputStream is = sUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);
			maplist.add(bitmap);
			sUrl = new URL(purl + bklist.get(1).toString());
			is = sUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);
			maplist.add(bitmap);
			sUrl = new URL(purl + bklist.get(2).toString());
			is = sUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);
			maplist.add(bitmap);
			// View changes are handed to the thread that owns handle instead of being made on this
			// worker thread.
			handle.post(runable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 创建主页菜单按钮
	private void createMyButton(View view) {
		btnrealtime = (LinearLayout) view.findViewById(R.id.btnrealtime);
		gownmybillm = (LinearLayout) view.findViewById(R.id.gownmybillm);
		btnleftsolidlay = (LinearLayout) view.findViewById(R.id.btnleftsolidlay);
		btnrightsolidlay = (LinearLayout) view.findViewById(R.id.btnrightsolidlay);
		// 图片变量
		show1 = (ResizeImageView) view.findViewById(R.id.show1);
		show2 = (ResizeImageView) view.findViewById(R.id.show2);
		show3 = (ResizeImageView) view.findViewById(R.id.show3);
		// 车主收单提示
		truckrevwarning = (TextView) view.findViewById(R.id.truckrevwarning);
		// 更新车主收单提示
		new Thread(revCheck).start();
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
	}

	// 页面按钮事件
	private void myEvent() {
		// 实时调单
		btnrealtime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GoodsRealTimeSendActivity.class);
				Bundle bk = new Bundle();
				bk.putString("hostname", hostname);
				bk.putInt("port", port);
				bk.putString("userguid", userguid);
				bk.putString("username", username);
				intent.putExtras(bk);
				startActivity(intent);
			}
		});
		// 我的运单
		gownmybillm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentbill = new Intent(getActivity(),
						GownSelfBillManageActivity.class);
				Bundle bk = new Bundle();
				bk.putString("hostname", hostname);
				bk.putInt("port", port);
				bk.putString("username", username);
				bk.putString("userguid", userguid);
				bk.putString("realname", "");
				intentbill.putExtras(bk);
				startActivity(intentbill);
			}
		});

		// 左边发布菜单
		btnleftsolidlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean flag = addUserInfo();
				if (flag) {
					Intent intent = new Intent(getActivity(),
							GownSendInfoActivity.class);
					Bundle bk = new Bundle();
					bk.putString("hostname", hostname);
					bk.putInt("port", port);
					bk.putString("username", username);
					bk.putString("userguid", userguid);
					intent.putExtras(bk);
					startActivityForResult(intent, 2);
				} else {
					new AlertDialog.Builder(getActivity()).setTitle("提示")
							.setMessage("请先完善个人信息")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(),
											RegMessageActivity.class);
									Bundle bk = new Bundle();
									bk.putString("hostname", hostname);
									bk.putInt("port", port);
									ArrayList<String> ulist = new ArrayList<String>();
									ulist.add(username);
									ulist.add(userguid);
									bk.putStringArrayList("ulist", ulist);
									bk.putInt("autotype", 0);
									intent.putExtras(bk);
									startActivity(intent);
								}
							}).show();

				}
			}
		});

		// 右边历史
		btnrightsolidlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GownSendHistoryActivity.class);
				Bundle bk = new Bundle();
				bk.putString("hostname", hostname);
				bk.putInt("port", port);
				bk.putString("username", username);
				bk.putString("userguid", userguid);
				intent.putExtras(bk);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 2 and 3 arrive here and are only passed to super.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止收单提示、轮播及其计时
		revtimeHandle.removeCallbacks(revAble);
		handle.removeCallbacks(runable);
		if (fliptimer != null) {
			fliptimer.cancel();
		}
	}

	// 一些公共操作--START

	// 提供直连请求接口服务
	private int getBillNum(int flag) {
		// Returns 0 when connecting or reading fails before any reply arrives.
		int dataint = 0;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData rt = new SysData();
			rt.setUnitflag("unit1");
			rt.setSearchflag("27");// 查询处理业务标识
			// flag goes through as doflag, and username and userguid go in ulist.
			rt.setDoflag(flag);
			List<Object> ulist = new ArrayList<Object>();
			ulist.add(username);
			ulist.add(userguid);
			rt.setUlist(ulist);
			oos.writeObject(rt);
			// Reads replies until a null object arrives, keeping the bkresult of the last non-null
			// one; an exception ends the loop through the catch and the last value read is still
			// returned.
			while (true) {
				SysData rd = (SysData) ois.readObject();
				if (rd == null) {
					break;
				} else {
					// 返回瞬间号码
					dataint = rd.getBkresult();
				}
			}
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataint;
	}

	// 请求服务器返回轮播图片地址集合
	@SuppressWarnings({ "unchecked", "resource" })
	private List<Object> getBinnerPict() {
		// Stays empty if anything fails, so callers get no names rather than an exception.
		List<Object> datalist = new ArrayList<Object>();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData rt = new SysData();
			rt.setUnitflag("unit1");
			rt.setSearchflag("30");// 查询图片的业务号
			rt.setDoflag(1);
			oos.writeObject(rt);
			SysData rd = (SysData) ois.readObject();
			// 返回图片地址
			datalist = rd.getBklist();
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}

	// 从网址读取图片的字节数据
	private byte[] getBitmapFromUrl(String url) {
		InputStream in = null;
		ByteArrayOutputStream write = null;
		try {
			in = (InputStream) new URL(url).getContent();
			BufferedInputStream bis = new BufferedInputStream(in, 1024);
			write = new ByteArrayOutputStream();
			int len;
			// The whole response is copied into memory in 1 KB chunks.
			byte[] data = new byte[1024];
			while ((len = bis.read(data)) != -1) {
				write.write(data, 0, len);
			}
			write.flush();
			write.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return write.toByteArray();
	}

	@SuppressWarnings({ "resource", "unused" })
	private void createMyPictImageMain(View view) {
		String purl = "http://" + hostname
				+ "/transweb/webapp/yatransserver/uploadBinner/";
		List<Object> bklist = getBinnerPict();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			// 解析图片，采用字节数组的形式
			byte[] a1 = getBitmapFromUrl(purl + bklist.get(0).toString());
			Bitmap bitmap = BitmapFactory.decodeByteArray(a1, 0, a1.length);
			show1.setImageBitmap(bitmap);
			// 恢复内存分配
			if (!bitmap.isRecycled()) {
				bitmap.recycle();// 回收图像所占的内存空间
				System.gc();// 提醒系统及时回收
			}
			byte[] a2 = getBitmapFromUrl(purl + bklist.get(1).toString());
			Bitmap bitmap2 = BitmapFactory.decodeByteArray(a2, 0, a2.length);
			show2.setImageBitmap(bitmap2);
			// 恢复内存分配
			if (!bitmap2.isRecycled()) {
				bitmap2.recycle();// 回收图像所占的内存空间
				System.gc();// 提醒系统及时回收
			}
			byte[] a3 = getBitmapFromUrl(purl + bklist.get(2).toString());
			Bitmap bitmap3 = BitmapFactory.decodeByteArray(a3, 0, a3.length);
			show3.setImageBitmap(bitmap3);
			// 恢复内存分配
			if (!bitmap3.isRecycled()) {
				bitmap3.recycle();// 回收图像所占的内存空间
				System.gc();// 提醒系统及时回收
			}
			final Animation in = AnimationUtils.loadAnimation(getActivity(),
					R.layout.in_alpha);
			final Animation out = AnimationUtils.loadAnimation(getActivity(),
					R.layout.out_alpha);
			// Fixed 10000 ms delay; mideatime is not consulted here.
			fliptimer = new CountDownTimer(10000, 100 * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					viewFlipper.setInAnimation(in);
					viewFlipper.setOutAnimation(out);
					viewFlipper.showNext();
					this.start();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获得服务器设定的轮播图片切换延迟时间
	private void getMediaTime() {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData rt = new SysData();
			rt.setUnitflag("unit1");
			rt.setSearchflag("43");// 查询剧照服务器延迟时间
			oos.writeObject(rt);
			SysData rd = (SysData) ois.readObject();
			// runable reads this value as seconds.
			mideatime = rd.getBkresult();
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断个人信息是否存在
	private boolean addUserInfo() {
		MessagePartInfoManage mpim = new MessagePartInfoManage();
		List<Object> mylist = mpim.getUserInfoByUserguid(hostname, port, userguid);
		// True only when entries 9 and 4 of the returned list are both non-null and non-empty, so
		// the list must have at least ten entries.
		if (mylist.get(9) != null && !mylist.get(9).toString().equals("")
				&& mylist.get(4) != null && !mylist.get(4).toString().equals("")) {
			return true;
		}
		return false;
	}

	// 车主收单提示
	private Handler revtimeHandle = new Handler();
	/**
	 * Each run starts a background check and schedules itself again 120 s later, until
	 * onDestroyView removes it.
	 */
	private Runnable revAble = new Runnable() {
		@Override
		public void run() {
			new Thread(revCheck).start();
			revtimeHandle.postDelayed(revAble, 120 * 1000);
		}
	};
	// 后台查询车主收单，结果交界面线程显示
	private Runnable revCheck = new Runnable() {
		@Override
		public void run() {
			final boolean revflag = getTruckRevBillNum();
			// The result is posted back so the label is only changed on revtimeHandle's thread.
			revtimeHandle.post(new Runnable() {
				@Override
				public void run() {
					if (revflag) {
				truckrevwarning.setVisibility(View.VISIBLE);
			} else {
				truckrevwarning.setVisibility(View.GONE);
			}
				}
			});
		}
	};

	// 车主收单
	private boolean getTruckRevBillNum() {
		boolean checkflag = false;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData rt = new SysData();
			rt.setUnitflag("unit1");
			rt.setSearchflag("64");// 查询货主是否匹配到调单
			rt.setCitystr(userguid);
			oos.writeObject(rt);
			SysData rd = (SysData) ois.readObject();
			int bkt = rd.getBkresult();
			// Any positive bkresult shows the warning; zero, a negative value or a failed request
			// hides it.
			if (bkt > 0) {
				checkflag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();// 关闭连接及其流
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkflag;
	}

	private void getHzSendBillnum() {
	}
	// 一些公共操作--END
}
