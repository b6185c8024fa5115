/*
 * Lets the user change their mobile number. The confirm button checks the number format and that
 * both fields are filled. A worker thread then sends the user identity, new number and password to
 * the server through submitPhoneUpdate, and runOnUiThread shows a dialog chosen by the integer it
 * returns. The back button closes the screen without sending anything.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.SysData;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GownSelfsetUpPhoneActivity extends Activity {
 private TextView  gown_selfminfo_setbk;
 private EditText gown_selfset_phinput;
 private EditText gown_selfset_pwdinput;
 private TextView gown_selfinfo_phcom;

 /**
  * These four values come from the launching intent's extras and identify the user and server for
  * submitPhoneUpdate.
  */
 private String  userguid;//用户唯一标识
 private String username;
 private String  hostname;//服务器地址
 private int port;//端口号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gown_selfset_up_phone);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        createMyControl();
        myEvent();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gown_selfset_up_phone, menu);
        return true;
    }
    /**
     * Reads the connection and user data from the intent's extras and binds the two input fields
     * and two buttons.
     */
    private void createMyControl()
    {
        Bundle extras =this.getIntent().getExtras();
        this.hostname=extras.getString("hostname");
        this.port=extras.getInt("port");
        this.userguid=extras.getString("userguid");
        this.username=extras.getString("username");
        this.gown_selfminfo_setbk=(TextView) findViewById(R.id.gown_selfminfo_setbk);
        this.gown_selfset_phinput=(EditText) findViewById(R.id.gown_selfset_phinput);
        this.gown_selfset_pwdinput=(EditText) findViewById(R.id.gown_selfset_pwdinput);
        this.gown_selfinfo_phcom=(TextView) findViewById(R.id.gown_selfinfo_phcom);
    }

    private void myEvent()
    {
        this.gown_selfminfo_setbk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();//无条件退出

            }
        });

        this.gown_selfinfo_phcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                          // Checks run in order, format first and then the empty fields; an empty
                          // number already fails the pattern, so it gets the format message.
                          if (!isMobileNO(gown_selfset_phinput.getText().toString()))
                          {
                              myMessage("提示","不符合手机号码规范");
                          }
                else
                          {
                              if (gown_selfset_phinput.getText().toString().equals(""))
                              {
                                  myMessage("提示","请录入新手机号码");
                              }
                              else
                              {
                                  if (gown_selfset_pwdinput.getText().toString().equals(""))
                                  {
                                      myMessage("提示","请录入用户密码");
                                  }
                                  else
                                  {
                                      // The socket call runs on a worker thread, and the result
                                      // returns through runOnUiThread because dialogs must be
                                      // shown on the UI thread.
                                      new Thread(new Runnable() {
                                      @Override
                                      public void run() {
                                      final int bkrs=submitPhoneUpdate();
                                      runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                      // Result 1 means the number was changed and 2 means a wrong
                                      // password; any other value, including 0 from a failed
                                      // connection, shows the generic failure message.
                                      if (bkrs==1)
                                      {
                                          myMessage("提示","用户手机号码更改成功");
                                      }
                                      else if (bkrs==2)
                                      {
                                          myMessage("提示","用户密码错误");
                                      }
                                      else
                                      {
                                          myMessage("提示","手机号码更改失败，请稍后再试");
                                      }
                                      }
                                      });
                                      }
                                      }).start();

                                  }

                              }
                          }

            }
        });
    }



/**
 * Returns the server's getBkresult, or 0 if any step throws, such as a connect that exceeds 3
 * seconds or a reply slower than 10 seconds.
 */
private int  submitPhoneUpdate()
{
    int results=0;
    try {

        java.net.Socket socket = new java.net.Socket();
        socket.connect(new InetSocketAddress(hostname, port), 3000);
        // With this read timeout, readObject throws if no reply comes within 10 seconds, and the
        // method then returns 0.
        socket.setSoTimeout(10 * 1000);
        java.io.OutputStream out = socket.getOutputStream();
        // The output stream is created before the input stream so the object stream headers are
        // exchanged without both ends blocking.
        ObjectOutputStream oos = new ObjectOutputStream(out);
        java.io.InputStream in = socket.getInputStream();
        java.io.ObjectInputStream ois = new ObjectInputStream(in);
        SysData  mydata=new SysData();
        mydata.setUnitflag("unit1");
        mydata.setSearchflag("18");//18为更改用户手机号码操作
        // The server reads this list by position: GUID, username, new number, then password.
        java.util.List<Object> ls = new ArrayList<Object>();
        ls.add(this.userguid);//添加员工ID
        ls.add(this.username);//用户名
        ls.add(gown_selfset_phinput.getText().toString());//新手机号
        ls.add(gown_selfset_pwdinput.getText().toString());//用户密码

        mydata.setUlist(ls);
        oos.writeObject(mydata);//传输用户信息及新手机号码

        //读取服务器返回结果，进行数据反序列化
        SysData ansdata = (SysData)ois.readObject();

        results=ansdata.getBkresult();


        oos.flush();
        oos.close();
        out.flush();
        out.close();
        ois.close();
        in.close();
        socket.close();
    } catch (Exception e) {

        e.printStackTrace();

    }
    return results;
}


    /**
     * Shows an alert with a single confirm button whose listener does nothing, so pressing it only
     * closes the dialog.
     */
    private void myMessage(String msgtitle,String msgcontent)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(msgtitle)
                .setMessage(msgcontent)
                .setNegativeButton("确  认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }


    /**
     * The whole string must match: "1", then one of 3, 5, 7 or 8, then nine digits, for 11
     * characters in all. "13912345678" passes, "16912345678" fails at the second digit,
     * "1391234567" is one digit short, and any space makes the match fail.
     */
    private boolean isMobileNO(String mobiles){
        Pattern p = Pattern.compile("[1][3578]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
