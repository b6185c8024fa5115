/*
 * Lets the user pick truck types and truck lengths from two grids loaded from the server. A
 * background thread makes two requests in turn, one per connection: doflag 2 for types, then 3 for
 * lengths. Each reply's string list is stored on the UI thread, a selection array of the same
 * length is created, and the grid is filled. Tapping a cell toggles it: a selected slot holds the
 * label at the same index, and a deselected slot holds "". Confirm returns both arrays to the
 * caller with result code 6.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.yatransportandroidclient.widget.GoodsTypeView;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 功能：  车型选择
 */
@SuppressLint("NewApi")
public class GownTruckTypeSElActivity extends Activity {
    private String hostname;
    private int port;
    private TextView gowntrucktypeback,gowntrucktypeselcom;
    private GoodsTypeView truckType_SelView,truckLength_SelView;
    /**
     * Labels from the server; typelist feeds truckType_SelView and lengthlist feeds
     * truckLength_SelView.
     */
    private List<String> typelist,lengthlist;
    /**
     * Parallel to typelist and lengthlist; a null or "" slot means not selected, and an array
     * stays null when its list came back empty.
     */
    private String[] typearray, lengtharray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gown_truck_type_sel);

        // penaltyLog writes each detected disk or network access on this thread to the log.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        createMyControl();
        myEvent();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gown_truck_type_sel, menu);
        return true;
    }

    private void createMyControl(){
        gowntrucktypeback=(TextView)findViewById(R.id.gowntrucktypeback);
        gowntrucktypeselcom=(TextView)findViewById(R.id.gowntrucktypeselcom);
        Bundle bundle = this.getIntent().getExtras();
        hostname=bundle.getString("hostname");
        port=bundle.getInt("port");
        truckType_SelView=(GoodsTypeView)findViewById(R.id.truckType_SelView);
        truckLength_SelView=(GoodsTypeView)findViewById(R.id.truckLength_SelView);
        new Thread(new Runnable() {
            @Override
            public void run() {
        // The two loads run one after the other; each catches its own errors, so a failed type
        // load still attempts the length load.
        getTruckTypeAndLength(2,truckType_SelView);
        getTruckTypeAndLength(3,truckLength_SelView);
            }
        }).start();
    }

    private void myEvent(){
        gowntrucktypeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gowntrucktypeselcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Unselected positions reach the caller as null or "".
                intent.putExtra("bkTtype",typearray);
                intent.putExtra("bkleng",lengtharray);
                // The caller must match result code 6 to read these extras.
                setResult(6, intent);
                finish();
            }
        });
        truckType_SelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Toggle: first tap on index 2 stores typelist.get(2) and highlights the cell; a
                // second tap stores "" and restores the default background.
                if (typearray[position] == null
                        || typearray[position].equals("")) {
                    view.setBackgroundColor(Color.parseColor("#FECCA7"));
                    typearray[position] = typelist.get(position);
                } else {
                    view.setBackground(ResourcesCompat.getDrawable(GownTruckTypeSElActivity.this.getResources(), R.drawable.bg_round_rectangle_default,null));
                    typearray[position] ="";
                }
            }
        });
        truckLength_SelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (lengtharray[position] == null
                        || lengtharray[position].equals("")) {
                    view.setBackgroundColor(Color.parseColor("#FECCA7"));
                    lengtharray[position] = lengthlist.get(position);
                } else {
                    view.setBackground(ResourcesCompat.getDrawable(GownTruckTypeSElActivity.this.getResources(), R.drawable.bg_round_rectangle_default,null));
                    lengtharray[position] ="";
                }
            }
        });
    }

    /**
     * Sends one SysData request over a fresh socket and reads one SysData reply; ftype 2 fills the
     * type list and view, and any other value fills the length list.
     */
    private void getTruckTypeAndLength(final int ftype,final GoodsTypeView typeview){
        Socket commsocket=new Socket();
        try {
            // Waits at most 3 seconds to connect, and each read may then block for up to 10
            // seconds.
            commsocket.connect(new InetSocketAddress(hostname, port), 3000);
            commsocket.setSoTimeout(10 * 1000);
            OutputStream out = commsocket.getOutputStream();
            // The output stream is made first: it writes its header at once, while the
            // ObjectInputStream constructor blocks until the peer's header arrives.
            ObjectOutputStream oos=new ObjectOutputStream(out);
            InputStream in = commsocket.getInputStream();
            ObjectInputStream ois=new ObjectInputStream(in);
            SysData myt=new SysData();
            // The request carries "unit1" and search flag "4", and ftype chooses which list the
            // server returns.
            myt.setUnitflag("unit1");
            myt.setSearchflag("4");
            myt.setDoflag(ftype);
            oos.writeObject(myt);
            // The reply must deserialize as SysData, or the catch below shows the network error.
            final SysData bkdata=(SysData)ois.readObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            if(ftype==2) {
                        typelist=bkdata.getBkstrlist();
                // On an empty list a notice is shown and no selection array is made, but the grid
                // is still given the empty list.
                if(typelist.size()<=0) {
                    myMessage("提示","暂无车型数据");
                } else {
                    typearray=new String[typelist.size()];
                }
                typeview.setData(typelist);
            } else {
                        lengthlist=bkdata.getBkstrlist();
                if(lengthlist.size()<=0) {
                    myMessage("提示","暂无车长数据");
                }  else {
                    lengtharray=new String[lengthlist.size()];
                }
                typeview.setData(lengthlist);
            }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myMessage("提示","网络链接错误，请稍后再试");
                }
            });
        }finally{
            //出错时也关闭连接
            try {
                // Closing the socket in finally also closes both streams, on success and on error.
                commsocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a one-button dialog; the empty handler lets the button simply close it.
     */
    private void myMessage(String mycaption,String mymessage){
        new AlertDialog.Builder(this)
                .setTitle(mycaption)
                .setMessage(mymessage)
                .setNegativeButton("确  定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }
                )
                .show();
    }
}
