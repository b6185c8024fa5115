/*
 * Lets the user view and replace the two photos of their identity card, front and back. On
 * creation, a background thread asks the server over a socket for the stored photo file names, and
 * Glide loads them by URL into the two image views. Tapping either image opens the gallery picker,
 * and imgTouchflag records which side was tapped, so onActivityResult stores the chosen path in
 * cfpictname or cbpictname. The back button closes the screen if either side lacks a new picture.
 * Otherwise it shows a progress dialog and runs UploadImgThread, which uploads and saves both
 * files and posts back to the UI thread to close the screen or report an error.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.yatransportandroidclient.R;
import com.landerex.pack.ResizeImageView;
import com.landerex.pack.SysData;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 直接从相册中选取身份证照片，无需拍照
 */

@SuppressLint("NewApi")
public class GownSelfUpCardActivity extends Activity {
    /**
     * Set to false by the upload thread when a path is missing; postUI reads it to choose between
     * a warning dialog and closing the screen.
     */
    private boolean selcard=true;
    private  final static int IMAGE = 1;
    private TextView gownmyselfupcardbk;
    private ResizeImageView gownselfcardfront;
    private ResizeImageView gownselfcardback;
 /**
  * Local file paths of the picked photos; an empty string means no new picture was chosen for that
  * side, which the back button and the upload thread both test.
  */
 private String  cfpictname="";
 private String cbpictname="";
/**
 * 1 for the front image and 2 for the back; it is set before the picker starts and read when the
 * result returns, because both pickers share request code IMAGE.
 */
private int   imgTouchflag;
private String yuming="www.sample-site.example";
private ProgressDialog  mfpg;//进度条
    private  Thread  upimgTH;// 上传图片线程;

    private String  username;//用户名
    private String userguid;//用户GUID
    private String  hostname;//服务器地址
    private int port;//端口号
    private String realname;
    /**
     * Created during construction on the main thread, so runnables posted by the worker threads
     * run on the UI thread, where views and dialogs may be touched.
     */
    private Handler handler=new Handler();
    /**
     * Posted by the upload thread as its last step; it assumes mfpg was already shown by the back
     * button.
     */
    private Runnable postUI=new Runnable() {
        @Override
        public void run() {
            mfpg.dismiss();
            if (!selcard)
            {
                myMessageDialog("提示","请上传完整的身份证信息");
            }
            else
            {
            finish();

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gown_self_up_card);
        // The policy only logs disk and network access on the main thread rather than stopping the
        // app.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        createMyControl();
        // getUserCard blocks on the socket, so it runs off the main thread and hands its results
        // back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
        getUserCard();
            }
        }).start();
        myEvent();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gown_self_up_card, menu);
        return true;
    }
    /**
     * Reads connection and user data from the launching intent's extras, so the screen must be
     * started with them present.
     */
    private void  createMyControl()
    {
        Bundle extras =this.getIntent().getExtras();
        this.hostname=extras.getString("hostname");
        this.port=extras.getInt("port");
        this.realname=extras.getString("realname");
        this.userguid=extras.getString("userguid");
        this.username=extras.getString("username");
        this.gownmyselfupcardbk=(TextView) findViewById(R.id.gownmyselfupcardbk);
        this.gownselfcardfront=(ResizeImageView) findViewById(R.id.gownselfcardfront);
        this.gownselfcardback=(ResizeImageView) findViewById(R.id.gownselfcardback);

    }

    private void  myEvent()
    {

        /**页面返回响应*/
        this.gownmyselfupcardbk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                             // Only when both sides have a newly picked path does the upload
                             // start; otherwise the screen just closes.
                             if (cfpictname.equals("") || cbpictname.equals(""))
                             {
                                 finish();
                             }
                          else
                             {
                                 mfpg=new ProgressDialog(GownSelfUpCardActivity.this);
                                 mfpg.setMessage("正在提交数据......");
                                 mfpg.show();
                                 // Touches outside the dialog do not dismiss it, so the user waits
                                 // until the upload thread's posted runnable dismisses it.
                                 mfpg.setCanceledOnTouchOutside(false);
                                 UploadImgThread  uptask=new UploadImgThread();
                                 upimgTH=new Thread(uptask);
                                 upimgTH.start();// 提交线程开始工作！！！！！
                             }



            }
        });

        /**选择身份证正面照*/
        this.gownselfcardfront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 imgTouchflag=1;
                Intent  intent= new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, IMAGE);
            }
        });
        /**选择身份证背面照*/
        this.gownselfcardback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 imgTouchflag=2;
                Intent  intent= new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, IMAGE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored, leaving the previous image and path
        // in place.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = { MediaStore.Images.Media.DATA };
            // Turns the picker's content URI into a file path through the DATA column, then builds
            // a file URI from that path for display.
            Cursor c = getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            selectedImage = Uri.fromFile(new File(imagePath));

            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inScaled=true;
            opt.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
            BitmapFactory.decodeFile(imagePath, opt);

                // Only the side chosen by imgTouchflag is updated, and an empty path leaves that
                // side unchanged.
                if (imgTouchflag==1)
                {     if (!imagePath.equals(""))
                {
                    gownselfcardfront.setImageURI(selectedImage);// 在imageview控件中显示
                    cfpictname=imagePath;
                }

                }

                if (imgTouchflag==2)
                {
                    if (!imagePath.equals(""))
                    {  gownselfcardback.setImageURI(selectedImage);// 在imageview控件中显示
                        cbpictname=imagePath;

                    }

                }

        }
    }

    /**
     * Shows a modal alert whose single button has an empty listener, so pressing it only closes
     * the dialog.
     */
    private void myMessageDialog(String title,String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("确  定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

/**获取用户身份证信息*/
private void getUserCard()
{
    // Connects with a 3-second timeout, sends a SysData with search flag "31" plus username and
    // GUID, and reads one SysData reply whose getBklist holds the front file name at index 0 and
    // the back at index 1. Any exception is printed, and the images stay as they were.
    try {

        java.net.Socket socket = new java.net.Socket();
        socket.connect(new InetSocketAddress(hostname, this.port), 3000);
        java.io.OutputStream out = socket.getOutputStream();
        // Building the ObjectOutputStream first sends its stream header, while the
        // ObjectInputStream constructor blocks until the server's header arrives, so this order
        // keeps both ends from waiting on each other.
        ObjectOutputStream oos = new ObjectOutputStream(out);
        java.io.InputStream in = socket.getInputStream();
        java.io.ObjectInputStream ois = new ObjectInputStream(in);
        SysData  mydata=new SysData();
        mydata.setUnitflag("unit1");
        mydata.setSearchflag("31");//31为查询返回用户身份证操作
        java.util.List<Object> ls = new ArrayList<Object>();
        ls.add(this.username);
        ls.add(this.userguid);
        mydata.setUlist(ls);//ls为传输内容，进行查询

        oos.writeObject(mydata);//传输用户名，用户GUID

        //服务器返回查询结果，进行数据反序列化
       mydata=(SysData)ois.readObject();
            final List  bls=mydata.getBklist();
            // Each photo URL is this base plus the returned file name; for example, a name "a.jpg"
            // gives .../cardpict/a.jpg on the same host.
            final String baseaddr="http://"+this.hostname+"/transweb/webapp/yatransserver/cardpict/";
        handler.post(new Runnable() {
            @Override
            public void run() {
         // The reply can arrive after the user has left the screen, and Glide refuses to start a
         // load for a destroyed activity, so the runnable stops here.
         if (isDestroyed())
         {
             return;
         }
         // A null entry leaves that side's image view empty.
         if (bls.get(0)!=null)
         {
             String surl=baseaddr+bls.get(0).toString();
             Glide.with(GownSelfUpCardActivity.this).load(surl).into(gownselfcardfront);
         }

         if (bls.get(1)!=null)
         {
             String surl=baseaddr+bls.get(1).toString();
             Glide.with(GownSelfUpCardActivity.this).load(surl).into(gownselfcardback);
         }
            }
        });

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
}

    /**上传身份证照片*/
    class UploadImgThread extends Thread{
        /**
         * Uploads both files to port 8881 on the same host and gets back the server names in the
         * same order, with a null element marking a failed upload. If none is null, saveUserInfo
         * records both names with the user's identity on the intent's port, and postUI then closes
         * the screen. On failure, it dismisses the dialog, shows an error, and returns without
         * posting postUI.
         */
        @Override
        public  void run()
        {
            if (cfpictname.equals("") || cbpictname.equals("")) {//没有选择图片！！！
                selcard=false;
            }
            else {
                GownSelfCardUp buspick = new GownSelfCardUp();
                List<String> uplist = buspick.uploadCardPict(new String[]{cfpictname, cbpictname}, hostname,8881);
                if (!uplist.contains(null)) {
                    buspick.saveUserInfo(uplist.get(0).toString(),uplist.get(1).toString(),hostname,port,username,userguid);

                }
                else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mfpg.dismiss();
                    myMessageDialog("错误","信息上传错误，请重新提交");
                        }
                    });
                    return;
                }//上传错误时候
            }

           handler.post(postUI);
        }//图片上传线程，上传图片，获取地址，数据准备

    }

}
