/*
 * Startup login screen. onCreate initialises the database helper and wires the form, then
 * autoLogin tries the saved credentials file. A manual login goes through the same userLogin
 * socket exchange, and only a successful manual login saves the credentials. On success,
 * startUserMain opens the owner or truck home screen according to the user type, passing host,
 * port, name and guid, and then finishes this screen. Failures are reported through
 * myMessageDialog.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.reg.TruckMainManageActivity;
import com.landerex.pack.SysData;
import com.renlebex.pack.GoodsOwnMainActivity;
import com.velvarel.db.DBHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/*
 * 登录界面（启动界面）：有登录文件时自动登录，否则显示登录表单
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {
	//服务器地址和端口
	public static final String HOSTNAME = "www.transport.example";
	public static final int PORT = 8899;
	//登录信息文件
	private static final String USERFILE = "userinfo.txt";
	private EditText loginphone, loginpwd;
	private Button loginbtn;
	private TextView loginreg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Under this policy, disk and network access on this thread are only logged, and the login
		// below runs on this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		DBHelper.init(getApplicationContext());
		createMyControl();
		myEvent();
		// Runs last, because it fills loginphone and so needs the controls from createMyControl.
		autoLogin();
	}

	private void createMyControl() {
		loginphone = (EditText) findViewById(R.id.loginphone);
		loginpwd = (EditText) findViewById(R.id.loginpwd);
		loginbtn = (Button) findViewById(R.id.loginbtn);
		loginreg = (TextView) findViewById(R.id.loginreg);
	}

	private void myEvent() {
		//登录
		loginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is trimmed, but the password is used exactly as typed.
				String phone = loginphone.getText().toString().trim();
				String pwd = loginpwd.getText().toString();
				if (phone.equals("")) {
					myMessageDialog(getString(R.string.pleaseinputphone));
					return;
				}
				if (pwd.equals("")) {
					myMessageDialog(getString(R.string.pleaseinputupwd));
					return;
				}
				// null means no reply at all, from a connection or stream error. A bkresult of 1
				// is the only success.
				SysData sd = userLogin(phone, pwd);
				if (sd == null) {
					myMessageDialog("网络链接错误，请稍后再试");
					return;
				}
				if (sd.getBkresult() != 1) {
					myMessageDialog("手机号码或密码错误");
					return;
				}
				// Credentials are saved only after the server accepts them, so autoLogin later
				// replays a pair the server accepted.
				saveUserFile(phone, pwd);
				startUserMain(sd.getBklist());
			}
		});
		//注册
		loginreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, RegisterProtocalActivity.class);
				Bundle bd = new Bundle();
				bd.putString("hostname", HOSTNAME);
				bd.putInt("port", PORT);
				intent.putExtras(bd);
				startActivity(intent);
				//注册流程结束后各界面都会重新打开登录界面
				finish();
			}
		});
	}

	//用登录文件自动登录，被拒绝时删除文件并显示登录表单
	private void autoLogin() {
		File purljson = new File(getFilesDir(), USERFILE);
		if (!purljson.exists()) {
			return;
		}
		String phone = "", pwd = "";
		try {
			FileInputStream fis = new FileInputStream(purljson);
			byte[] buf = new byte[(int) purljson.length()];
			// A single read fills a buffer sized to the file. Math.max turns an end-of-stream
			// result of -1 into an empty string.
			int len = fis.read(buf);
			fis.close();
			JSONObject json = new JSONObject(new String(buf, 0, Math.max(len, 0), "utf-8"));
			phone = json.optString("phone");
			pwd = json.optString("password");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The phone is shown so that the form is prefilled if the automatic login is refused.
		loginphone.setText(phone);
		SysData sd = userLogin(phone, pwd);
		if (sd == null) {
			//网络不通时保留登录文件
			myMessageDialog("网络链接错误，请稍后再试");
			return;
		}
		if (sd.getBkresult() != 1) {
			// Refused credentials are deleted, so the next start shows the form instead of
			// retrying them.
			purljson.delete();
			return;
		}
		startUserMain(sd.getBklist());
	}

	//登录（searchflag 1）：ulist=[手机号, 密码]，返回 bkresult 1 成功，bklist=[userguid, username, usertype]
	private SysData userLogin(String phone, String pwd) {
		SysData backsd = null;
		try {
			Socket sock = new Socket();
			// Connecting waits at most 3000 ms. No read timeout is set, so readObject waits until
			// the server replies.
			sock.connect(new InetSocketAddress(HOSTNAME, PORT), 3000);
			OutputStream os = sock.getOutputStream();
			// The output stream is built first, so its header goes out before the
			// ObjectInputStream constructor blocks reading the server's header.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = sock.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata = new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("1");		//用户登录
			List<Object> ulist = new ArrayList<Object>();
			ulist.add(phone);
			ulist.add(pwd);
			sysdata.setUlist(ulist);
			oos.writeObject(sysdata);
			backsd = (SysData) ois.readObject();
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
		return backsd;
	}

	//保存登录信息
	private void saveUserFile(String phone, String pwd) {
		try {
			JSONObject json = new JSONObject();
			json.put("phone", phone);
			json.put("password", pwd);
			FileOutputStream fos = new FileOutputStream(new File(getFilesDir(), USERFILE));
			fos.write(json.toString().getBytes("utf-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//按用户类型进入主界面：0 货主，1 车主
	private void startUserMain(List<Object> bklist) {
		Intent intent;
		// bklist[2] may hold a number or a string, and String.valueOf followed by parseInt handles
		// both. Type 1 opens the truck screen; any other value opens the goods-owner screen.
		if (Integer.parseInt(String.valueOf(bklist.get(2))) == 1) {
			intent = new Intent(this, TruckMainManageActivity.class);
		} else {
			intent = new Intent(this, GoodsOwnMainActivity.class);
		}
		Bundle bd = new Bundle();
		bd.putString("hostname", HOSTNAME);
		bd.putInt("port", PORT);
		// Index 1 is the user name and index 0 the guid, which is sent under the key guid.
		bd.putString("username", String.valueOf(bklist.get(1)));
		bd.putString("guid", String.valueOf(bklist.get(0)));
		intent.putExtras(bd);
		startActivity(intent);
		finish();
	}

	private void myMessageDialog(String mymessage) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.tellinfotitle)
		.setMessage(mymessage)
		.setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//nouse
			}
		}).show();
	}
}
