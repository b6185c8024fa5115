/*
 * Owner-side form that collects a load and publishes it. Pickers for the two places, the goods
 * type, the truck type and length, and the payment run as child activities, and their answers
 * arrive in onActivityResult keyed by request code; three image slots take pictures from the
 * gallery. On submit, sendBillInfo validates the fields, screens the goods name and note through
 * SensitivControl, uploads newly picked images, then sends an ordered condition list as a
 * searchflag "2" SysData through saveBillInfo. When the intent carries a non-empty billguid,
 * onCreate first prefills the form from that bill's detail row and reuses its images by their
 * server file names.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvivio.reg.TruckGoodsAndBillCla;
import com.example.yatransportandroidclient.GownTruckTypeSElActivity;
import com.example.yatransportandroidclient.R;
import com.landerex.pack.SensitivControl;
import com.landerex.pack.SysData;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * 货主发布货源（带 billguid 时先用该运单填好表单，发布后生成新运单）
 */
@SuppressLint("NewApi")
public class GownSendInfoActivity extends Activity {
	/**
	 * Kept distinct from the picker request codes 4 to 7, so onActivityResult can tell a gallery
	 * answer apart.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private String hostname, username, userguid, billguid;
	private int port;
	private TextView gownsendinfoback, gownsendsload, gownsendeload, gownsendgtype, gownsendttype, gownsendpaytype;
	private EditText gownsendgname, gownsendvolume, gownsendweight, gownsendhigh, gownsendwidth, gownsendlength,
			gownsendprice, gownsendnote;
	private CheckBox gownsendhighcb, gownsendwidthcb, gownsendlengthcb;
	/**
	 * Index 0 to 2 of pictviews, pictpaths and pictnames all describe the same image slot.
	 */
	private ImageView[] pictviews = new ImageView[3];
	private Button gownsendsub;
	//车型、车长、付款方式
	private String trucktype = "", trucklength = "", paytype = "";
	//1 装货地点，2 卸货地点
	private int locaflag;
	//当前选择的图片位置
	private int pictflag;
	//本地图片路径（待上传）和服务器上已有的图片名称（重新发布时）
	private String[] pictpaths = { "", "", "" };
	/**
	 * For each slot a non-empty path wins, and sendBillInfo uploads it under a new name; otherwise
	 * the server name is reused, and an empty name leaves the slot out of the bill.
	 */
	private String[] pictnames = { "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gown_send_info);
		// Replaces the thread policy with one that only logs disk and network access, so the
		// socket calls this activity makes on the main thread are logged instead of raising
		// NetworkOnMainThreadException.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		createMyControl();
		myEvent();
		// Must follow createMyControl, which reads billguid from the extras and binds the views
		// that setOldBillValue fills.
		if (billguid != null && !billguid.equals("")) {
			setOldBillValue();
		}
	}

	private void createMyControl() {
		// The launching intent must carry hostname, port, username and userguid; billguid is
		// optional.
		Bundle bd = this.getIntent().getExtras();
		hostname = bd.getString("hostname");
		port = bd.getInt("port");
		username = bd.getString("username");
		userguid = bd.getString("userguid");
		billguid = bd.getString("billguid");
		gownsendinfoback = (TextView) findViewById(R.id.gownsendinfoback);
		gownsendgname = (EditText) findViewById(R.id.gownsendgname);
		gownsendsload = (TextView) findViewById(R.id.gownsendsload);
		gownsendeload = (TextView) findViewById(R.id.gownsendeload);
		gownsendgtype = (TextView) findViewById(R.id.gownsendgtype);
		gownsendvolume = (EditText) findViewById(R.id.gownsendvolume);
		gownsendweight = (EditText) findViewById(R.id.gownsendweight);
		gownsendhighcb = (CheckBox) findViewById(R.id.gownsendhighcb);
		gownsendwidthcb = (CheckBox) findViewById(R.id.gownsendwidthcb);
		gownsendlengthcb = (CheckBox) findViewById(R.id.gownsendlengthcb);
		gownsendhigh = (EditText) findViewById(R.id.gownsendhigh);
		gownsendwidth = (EditText) findViewById(R.id.gownsendwidth);
		gownsendlength = (EditText) findViewById(R.id.gownsendlength);
		gownsendttype = (TextView) findViewById(R.id.gownsendttype);
		gownsendpaytype = (TextView) findViewById(R.id.gownsendpaytype);
		gownsendprice = (EditText) findViewById(R.id.gownsendprice);
		gownsendnote = (EditText) findViewById(R.id.gownsendnote);
		pictviews[0] = (ImageView) findViewById(R.id.gownsendpict1);
		pictviews[1] = (ImageView) findViewById(R.id.gownsendpict2);
		pictviews[2] = (ImageView) findViewById(R.id.gownsendpict3);
		gownsendsub = (Button) findViewById(R.id.gownsendsub);
	}

	private void myEvent() {
		gownsendinfoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both place pickers share request code 4, and the flag given here is what later tells
		// onActivityResult which field to fill.
		gownsendsload.setOnClickListener(new locaClick(1));
		gownsendeload.setOnClickListener(new locaClick(2));
		//货物类型
		gownsendgtype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GownSendInfoActivity.this, GownGoodsTypeSelActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				intent.putExtras(b);
				startActivityForResult(intent, 5);
			}
		});
		//车型车长
		gownsendttype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GownSendInfoActivity.this, GownTruckTypeSElActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				intent.putExtras(b);
				startActivityForResult(intent, 6);
			}
		});
		//付款方式
		gownsendpaytype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GownSendInfoActivity.this, GownPaytypeSelActivity.class), 7);
			}
		});
		//从图库选择图片
		for (int i = 0; i < pictviews.length; i++) {
			final int index = i;
			pictviews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pictflag records the slot because the gallery answer does not say which slot
					// asked for it.
					pictflag = index;
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, CODE_GALLERY_REQUEST);
				}
			});
		}
		gownsendsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBillInfo();
			}
		});
	}

	//装货、卸货地点
	class locaClick implements View.OnClickListener {
		private int flag;

		public locaClick(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			// Stored on the activity because the picker's answer comes back through
			// onActivityResult, where locaflag 1 fills the loading place and any other value fills
			// the unloading place.
			locaflag = flag;
			Intent intent = new Intent(GownSendInfoActivity.this, GownLoadGoodsActivity.class);
			Bundle b = new Bundle();
			b.putString("hostname", hostname);
			b.putInt("port", port);
			b.putInt("flag", flag);
			//1：疆内选到县，疆外选省市县
			b.putInt("localselflag", 1);
			intent.putExtras(b);
			startActivityForResult(intent, 4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picker answers with a result code equal to its request code; a cancelled picker
		// returns a different code and leaves the form as it was.
		if (requestCode == 4 && resultCode == 4) {
			if (locaflag == 1) {
				gownsendsload.setText(data.getStringExtra("loadloca"));
			} else {
				gownsendeload.setText(data.getStringExtra("loadloca"));
			}
		}
		if (requestCode == 5 && resultCode == 5) {
			gownsendgtype.setText(data.getStringExtra("goodstype"));
		}
		if (requestCode == 6 && resultCode == 6) {
			// Multi-select answers are flattened to space-separated strings, which are also what
			// sendBillInfo sends to the server.
			trucktype = joinValue(data.getStringArrayExtra("bkTtype"));
			trucklength = joinValue(data.getStringArrayExtra("bkleng"));
			showTruckType();
		}
		if (requestCode == 7 && resultCode == 7) {
			paytype = joinValue(data.getStringArrayExtra("paytype"));
			gownsendpaytype.setText(paytype);
		}
		if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
			try {
				// 获得图片的存放路径
				Uri uri = data.getData();
				// The DATA column holds the image's file path, which is kept for the later upload.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				// If the query yields null or no row, the next calls throw, the catch below logs
				// the exception, and the slot keeps its previous image.
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();
				if (path != null && !path.equals("")) {
					pictpaths[pictflag] = path;
					// Clearing the server name makes the new file replace the image this slot had
					// from the old bill, instead of being added beside it.
					pictnames[pictflag] = "";
					pictviews[pictflag].setImageURI(Uri.fromFile(new File(path)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//非空的选择项用空格连接
	private String joinValue(String[] arr) {
		// Example: {"高栏车", "", null, "平板车"} builds " 高栏车 平板车", which trims to "高栏车 平板车"; a null
		// array gives "".
		String str = "";
		if (arr != null) {
			for (String temp : arr) {
				if (!TextUtils.isEmpty(temp)) {
					str += " " + temp;
				}
			}
		}
		return str.trim();
	}

	//显示为 "车型 & 车长"
	private void showTruckType() {
		// With only a type picked the text reads "高栏车 & ", and with only a length " & 9.6米"; when
		// both are empty the text is cleared.
		if (trucktype.equals("") && trucklength.equals("")) {
			gownsendttype.setText("");
		} else {
			gownsendttype.setText(String.format("%s & %s", trucktype, trucklength));
		}
	}

	//用原运单填写表单（searchflag 22 的详情行）
	private void setOldBillValue() {
		// The detail row is read by position up to index 30, so a null or shorter row leaves the
		// form blank instead of throwing.
		List<Object> bl = new TruckGoodsAndBillCla().getBillDetail(hostname, port, billguid);
		if (bl == null || bl.size() < 31) {
			return;
		}
		gownsendgname.setText(getValue(bl, 1));
		gownsendsload.setText(getValue(bl, 2));
		gownsendeload.setText(getValue(bl, 3));
		gownsendgtype.setText(getValue(bl, 4));
		gownsendvolume.setText(getValue(bl, 5));
		gownsendweight.setText(getValue(bl, 6));
		trucktype = getValue(bl, 7);
		trucklength = getValue(bl, 26);
		showTruckType();
		gownsendprice.setText(getValue(bl, 8));
		paytype = getValue(bl, 9);
		gownsendpaytype.setText(paytype);
		// "1" marks a checked flag, the same value that sendBillInfo writes back.
		gownsendhighcb.setChecked(getValue(bl, 10).equals("1"));
		gownsendwidthcb.setChecked(getValue(bl, 11).equals("1"));
		gownsendlengthcb.setChecked(getValue(bl, 12).equals("1"));
		// Height, width and length come from indexes 30, 29 and 28, which is the reverse of the
		// order of their flags at 10 to 12.
		gownsendhigh.setText(getValue(bl, 30));
		gownsendwidth.setText(getValue(bl, 29));
		gownsendlength.setText(getValue(bl, 28));
		gownsendnote.setText(getValue(bl, 16));
		//原有图片沿用服务器上的文件
		for (int i = 0; i < 3; i++) {
			// Indexes 13 to 15 hold the three image names; each non-empty one is shown from the
			// web server on hostname's default HTTP port and is resubmitted unless the slot is
			// replaced.
			pictnames[i] = getValue(bl, 13 + i);
			if (!pictnames[i].equals("")) {
				Glide.with(this).load("http://" + hostname + "/transweb/webapp/yatransserver/goodspict/" + pictnames[i])
						.into(pictviews[i]);
			}
		}
	}

	private String getValue(List<Object> bl, int index) {
		// A null entry becomes "", so callers can compare the result with equals without checking
		// for null.
		if (bl.get(index) == null) {
			return "";
		}
		return bl.get(index).toString().trim();
	}

	//检查并发布
	private void sendBillInfo() {
		// The goods name and the note are optional, and each is screened for sensitive words only
		// when it is non-empty.
		String gname = gownsendgname.getText().toString().trim();
		String note = gownsendnote.getText().toString().trim();
		if (gownsendsload.getText().toString().equals("")) {
			myMessage("请选择装货地点");
			return;
		}
		if (gownsendeload.getText().toString().equals("")) {
			myMessage("请选择卸货地点");
			return;
		}
		if (gownsendgtype.getText().toString().equals("")) {
			myMessage("请选择货物类型");
			return;
		}
		// isNum accepts any non-negative number, so "0" and "1.5" pass, while "", "abc" and "-2"
		// stop the submit here.
		if (!isNum(gownsendvolume.getText().toString())) {
			myMessage("请输入货物体积");
			return;
		}
		if (!isNum(gownsendweight.getText().toString())) {
			myMessage("请输入货物重量");
			return;
		}
		// Oversize dimensions are required only for the boxes that are checked.
		if (gownsendhighcb.isChecked() && !isNum(gownsendhigh.getText().toString())) {
			myMessage("请输入超高尺寸");
			return;
		}
		if (gownsendwidthcb.isChecked() && !isNum(gownsendwidth.getText().toString())) {
			myMessage("请输入超宽尺寸");
			return;
		}
		if (gownsendlengthcb.isChecked() && !isNum(gownsendlength.getText().toString())) {
			myMessage("请输入超长尺寸");
			return;
		}
		// Only the truck type is required; the truck length may stay empty.
		if (trucktype.equals("")) {
			myMessage("请选择车型、车长信息");
			return;
		}
		if (!isNum(gownsendprice.getText().toString())) {
			myMessage("请输入运单金额");
			return;
		}
		// Each check opens its own connection, and a network failure counts as 0 hits, which lets
		// the text through.
		SensitivControl sc = new SensitivControl();
		if (!gname.equals("") && sc.ProsessMark(gname, hostname, port) > 0) {
			myMessage("货物名称存在不文明信息，请重新录入");
			return;
		}
		if (!note.equals("") && sc.ProsessMark(note, hostname, port) > 0) {
			myMessage("备注信息存在不文明信息，请重新录入");
			return;
		}
		//上传新选择的图片，文件名用UUID加扩展名
		List<String> upnames = new ArrayList<String>();
		List<String> uppaths = new ArrayList<String>();
		String pictstr = "";
		for (int i = 0; i < 3; i++) {
			String pname = pictnames[i];
			if (!pictpaths[i].equals("")) {
				pname = getPictName(pictpaths[i]);
				upnames.add(pname);
				uppaths.add(pictpaths[i]);
			}
			if (!pname.equals("")) {
				pictstr = pictstr.equals("") ? pname : pictstr + "," + pname;
			}
		}
		// New images go to port 8881 on the same host rather than the configured port, and a
		// failed upload stops the publish before any bill is sent.
		if (upnames.size() > 0 && !new GoodsImageUpload().uploadGoodsImg(upnames, hostname, 8881, uppaths)) {
			myMessage("图片上传失败，请稍后再试");
			return;
		}
		// The server reads these 20 entries by position, from userguid at 0 to paytype at 19, so
		// adding or moving one entry shifts every later field.
		List<Object> clist = new ArrayList<Object>();
		clist.add(userguid);
		clist.add(username);
		clist.add(gname);
		clist.add(gownsendsload.getText().toString());
		clist.add(gownsendeload.getText().toString());
		clist.add(gownsendgtype.getText().toString());
		clist.add(gownsendvolume.getText().toString().trim());
		clist.add(gownsendweight.getText().toString().trim());
		clist.add(gownsendhighcb.isChecked() ? "1" : "0");
		clist.add(gownsendwidthcb.isChecked() ? "1" : "0");
		clist.add(gownsendlengthcb.isChecked() ? "1" : "0");
		// Dimension text is sent only for checked boxes, so a size typed under an unchecked box is
		// dropped.
		clist.add(gownsendhighcb.isChecked() ? gownsendhigh.getText().toString().trim() : "");
		clist.add(gownsendwidthcb.isChecked() ? gownsendwidth.getText().toString().trim() : "");
		clist.add(gownsendlengthcb.isChecked() ? gownsendlength.getText().toString().trim() : "");
		clist.add(pictstr);
		clist.add(trucktype);
		clist.add(trucklength);
		clist.add(note);
		clist.add(gownsendprice.getText().toString().trim());
		clist.add(paytype);
		// Only 1 counts as success; 0, which saveBillInfo also returns on a network error, shows
		// the failure message.
		if (saveBillInfo(clist) == 1) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.tellinfotitle)
			.setMessage("货物信息已发布")
			.setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Result code 2 reaches the launching activity only after the user confirms
					// the dialog.
					GownSendInfoActivity.this.setResult(2);
					GownSendInfoActivity.this.finish();
				}
			}).show();
		} else {
			myMessage("货源发布失败，请稍后再试");
		}
	}

	//获取上传的图片名称：UUID加原扩展名
	private String getPictName(String path) {
		String fname = new File(path).getName();
		// Example: "img.001.png" gives ".png" from its last dot, and a name without a dot gets
		// ".jpg".
		String ext = fname.lastIndexOf(".") > -1 ? fname.substring(fname.lastIndexOf(".")) : ".jpg";
		return UUID.randomUUID() + ext;
	}

	private boolean isNum(String str) {
		try {
			// Null input throws inside the try and counts as not a number, the same as any text
			// that cannot be parsed.
			return Float.parseFloat(str.trim()) >= 0;
		} catch (Exception e) {
			return false;
		}
	}

	//发布货源（searchflag 2），condationlist 的顺序与服务器 op 2 的约定一致
	private int saveBillInfo(List<Object> clist) {
		// Stays 0 when connecting, sending or reading throws, and sendBillInfo reports that as a
		// failed publish.
		int backresult = 0;
		try {
			Socket sock = new Socket();
			sock.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = sock.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = sock.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata = new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("2");		//发布货源
			sysdata.setCondationlist(clist);
			oos.writeObject(sysdata);
			backresult = ((SysData) ois.readObject()).getBkresult();
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			sock.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backresult;
	}

	private void myMessage(String msg) {
		// The button only closes the dialog; callers return right after calling this, so the form
		// stays as the user typed it.
		new AlertDialog.Builder(this)
		.setTitle(R.string.tellinfotitle)
		.setMessage(msg)
		.setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
			}
		}).show();
	}
}
