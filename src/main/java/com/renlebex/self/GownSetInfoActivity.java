/*
 * Lets the user change their password. The confirm button checks that the old, new and confirm
 * fields are filled and that the new and confirm entries match, then starts UserPwdUpdateThread.
 * That thread calls PassWordUpCal.updateUserPwd and stores the result in bkresult. It then posts
 * postUI through handle, which shows success for 1 and the wrong-old-password message for anything
 * else.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.PassWordUpCal;

@SuppressLint("NewApi")
public class GownSetInfoActivity extends Activity {
 private TextView  gownselfsetbk;
 private EditText  gownselfsetoldpwd;
 private EditText  gownselfsetnewpwd;
 private EditText  gownselfsetregpwd;
 private TextView  gownselfsetcom;
 //接收数据变量
private String  hostname;
private int  port;
private String  username;
private String userguid;
/**
 * Written by the worker thread just before postUI is posted, so postUI reads the result of the
 * latest attempt.
 */
private  int  bkresult=0;
private  Thread  passupth;// 修改密码线程;

    //在UI线程中跟新UI，属于同步代码，出现在接收到数据之后。
    private Handler handle=new Handler();
    /**
     * Any result other than 1 shows the wrong-old-password message, including results from failed
     * calls.
     */
    private Runnable postUI = new Runnable() {
        @Override
        public void run() {

            if (bkresult==1)
           {
               myMessage("提示","密码修改成功");
           }
            else
           {
               myMessage("提示","原始密码错误");

           }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gown_set_info);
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
        getMenuInflater().inflate(R.menu.gown_set_info, menu);
        return true;
    }

    /**
     * Reads the server and user data from the intent's extras and binds the back button, the
     * confirm button and the three password fields.
     */
    private void createMyControl() {
        /**接收数据赋值*/
        Bundle extras = this.getIntent().getExtras();
        this.hostname = extras.getString("hostname");
        this.port = extras.getInt("port");
        this.username= extras.getString("username");
        this.userguid= extras.getString("userguid");
        gownselfsetbk=(TextView) findViewById(R.id.gownselfsetbk);
        gownselfsetcom=(TextView) findViewById(R.id.gownselfsetcom);
        gownselfsetoldpwd=(EditText) findViewById(R.id.gownselfsetoldpwd);
        gownselfsetnewpwd=(EditText) findViewById(R.id.gownselfsetnewpwd);
        gownselfsetregpwd=(EditText) findViewById(R.id.gownselfsetregpwd);

    }

    private void  myEvent()
    {

        this.gownselfsetbk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.gownselfsetcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fields are checked in order (old, new, confirm), and the first empty one
                // shows its message and stops.
                if (gownselfsetoldpwd.getText().toString().equals(""))
                {
                    myMessage("提示","请录入原始密码");
                }
                else
                {
                  if (gownselfsetnewpwd.getText().toString().equals(""))
                  {
                      myMessage("提示","请录入新密码");
                  }
                    else
                  {
                      if (gownselfsetregpwd.getText().toString().equals(""))
                      {
                          myMessage("提示","请录入确认密码");
                      }
                        else
                      {
                          // The comparison is exact, so "abc" and "abc " count as different and
                          // show the mismatch message.
                          if (gownselfsetregpwd.getText().toString().equals(gownselfsetnewpwd.getText().toString()))
                          {
                            /**提交数据*/
                            UserPwdUpdateThread  passtask=new UserPwdUpdateThread();
                              passupth=new Thread(passtask);
                              passupth.start();

                          }
                        else
                          {
                              myMessage("提示","新密码与确认密码不一致");
                          }
                    }


                  }


                }

            }
        });

    }

    private void myMessage(String msgtitle,String content)
    {
        final  AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(msgtitle)
                .setMessage(content)
                .setNegativeButton("确  认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    class UserPwdUpdateThread extends Thread
    {
        @Override
        public  void run()
        {
          PassWordUpCal  passevent=new PassWordUpCal();
         // updateUserPwd takes its arguments in this order: host, port, username, old password,
         // new password, GUID.
         bkresult=passevent.updateUserPwd(hostname,port,username,gownselfsetoldpwd.getText().toString(),gownselfsetnewpwd.getText().toString(),userguid);
            handle.post(postUI);//更新UI
        }
    }

}
