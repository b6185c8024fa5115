/*
 * Shows the details of one goods bill that has no truck attached yet, and the truck holder's
 * details when the caller asks for them. The host, port, user and bill identifiers come from the
 * intent extras, and the goods name and type are shown at once from the "binfo" list. A background
 * thread then fetches the bill detail list through GownTopTabOperatorCla, and also the truck user
 * list when doflag is "hastruck". It posts one block back to the UI thread that fills each view
 * from a fixed list index. Tapping a phone number starts a call intent, and the back text view
 * closes the screen.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlebex.self.GownTopTabOperatorCla;
import com.landerex.pack.MyBitmapScale;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：无车订单运单信息显示
 */
@SuppressLint("NewApi")
public class GownSelfBillNotruckDetailActivity extends Activity {
    /**
     * Back control; myEvent attaches a listener that calls finish().
     */
    private TextView gownselfbntDetabk;
    private String hostname;
    private int port;
    /**
     * doflag must be present in the extras because equals is called on it; only the value
     * "hastruck" fetches and shows the truck section.
     */
    private String username,userguid,billguid,doflag;
    /**
     * Index 0 holds the goods name and index 1 the type text, so at least two entries are needed.
     */
    private ArrayList<String> binfolist;
    private TextView gown_selfbinfogname,gown_selfbinfosLoca,gown_selfbinfoeLoca,gown_selfbinfogPrice
            ,gown_selfbinfo_grealname,gown_selfbinfo_gtype,gown_selfbinfo_gweight;
    private TextView gown_selfbinfo_gnotsize,gown_selfnotruck_limithight,gown_selfnotruck_limitwidth;
    private TextView gown_selfnotruck_limitleg;
    private TextView gown_selfbinfo_ntrucktype,gown_selfbinfo_ntruckleng;
    /**
     * One digit after the point, at least one before it: 12.345 gives "12.3" and 3 gives "3.0".
     */
    private DecimalFormat df=new DecimalFormat("#0.0");

    private LinearLayout gown_selfbillselT_detail;
    private TextView gown_selfbinfo_gTrealname;
    private TextView goodsmore_truckphonetv,goodsmore_truckcardtv,goodsmore_hzphonetv;
    private TextView goodsmore_billstatetv;

    private LinearLayout goodsmore_truckcard;
    private LinearLayout goodsmore_truckphone;

    private LinearLayout linearLayout;
    /**
     * Dot indicators, one per entry in imgIds, built in pictSolidChange and recoloured by
     * setImageBackground.
     */
    private ImageView[] tips;
    private ImageSwitcher mImageSwitcher;
    /**
     * Image URLs in the order pictone, picttow, pictthress.
     */
    private String[] imgIds;
    private int currentPosition;
    private float downX;
    private String pictone,picttow,pictthress,webpath;

    private MyBitmapScale mbmpsc=new MyBitmapScale();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gown_self_bill_notruck_detail);
        // Flags disk and network access on the main thread, which is why the detail fetch runs on
        // its own thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork() .build();
        StrictMode.setThreadPolicy(policy);
        // createMyControl must run first because myEvent uses the back view that it looks up.
        createMyControl();
        myEvent();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gown_self_bill_notruck_detail, menu);
        return true;
    }

    private void createMyControl(){
        Bundle bundle = this.getIntent().getExtras();
        hostname=bundle.getString("hostname");
        port=bundle.getInt("port");
        username=bundle.getString("username");
        userguid=bundle.getString("userguid");
        billguid=bundle.getString("billguid");
        doflag=bundle.getString("doflag");
        binfolist= bundle.getStringArrayList("binfo");
        gown_selfbinfogname=(TextView)findViewById(R.id.gown_selfbinfogname);
        // The goods name is shown before any network data arrives.
        gown_selfbinfogname.setText(binfolist.get(0).toString());
        gown_selfbinfosLoca=(TextView)findViewById(R.id.gown_selfbinfosLoca);
        gown_selfbinfoeLoca=(TextView)findViewById(R.id.gown_selfbinfoeLoca);
        gown_selfbinfogPrice=(TextView)findViewById(R.id.gown_selfbinfogPrice);
        gown_selfbinfo_grealname=(TextView)findViewById(R.id.gown_selfbinfo_grealname);
        gown_selfbinfo_gtype=(TextView)findViewById(R.id.gown_selfbinfo_gtype);
        // Keeps only the text before the first space, so "Steel 20t" shows "Steel".
        gown_selfbinfo_gtype.setText(binfolist.get(1).toString().split(" ")[0].toString());
        gown_selfbinfo_gweight=(TextView)findViewById(R.id.gown_selfbinfo_gweight);
        gown_selfbinfo_gnotsize=(TextView)findViewById(R.id.gown_selfbinfo_gnotsize);
        gown_selfnotruck_limithight=(TextView)findViewById(R.id.gown_selfnotruck_limithight);
        gown_selfnotruck_limitwidth=(TextView)findViewById(R.id.gown_selfnotruck_limitwidth);
        gown_selfnotruck_limitleg=(TextView)findViewById(R.id.gown_selfnotruck_limitleg);
        gown_selfbinfo_ntrucktype=(TextView)findViewById(R.id.gown_selfbinfo_ntrucktype);
        gownselfbntDetabk=(TextView)findViewById(R.id.gownselfbntDetabk);
        goodsmore_hzphonetv=(TextView)findViewById(R.id.goodsmore_hzphonetv);
        final GownTopTabOperatorCla gbbo=new GownTopTabOperatorCla();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both fetches finish before any view changes, so the screen fills in one pass.
                final List<Object> otlist=gbbo.getNotruckBillDetail(hostname,port,billguid,username,userguid);
                // butList stays null when doflag is not "hastruck" and is read only inside the
                // matching branch below.
                final List<Object> butList=doflag.equals("hastruck") ? gbbo.getTruckUserInfo(hostname, port, billguid, userguid) : null;
                // Views may only be touched on the UI thread, so the results are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
        if(otlist.get(0)==null) {
            gown_selfbinfosLoca.setText("");
        } else {
            gown_selfbinfosLoca.setText(otlist.get(0).toString());
        }
        if(otlist.get(1)==null) {
            gown_selfbinfoeLoca.setText("");
        } else {
            gown_selfbinfoeLoca.setText(otlist.get(1).toString());
        }
        // A null price shows "0元"; otherwise the text is parsed and formatted, so "1500" becomes
        // "1500.0元".
        if(otlist.get(2)==null) {
            gown_selfbinfogPrice.setText("0元");
        } else {
            gown_selfbinfogPrice.setText(df.format(Double.parseDouble(otlist.get(2).toString()))+"元");
        }
        if(otlist.get(3)==null) {
            gown_selfbinfo_gweight.setText("0(吨)");
        } else {
            gown_selfbinfo_gweight.setText(df.format(Double.parseDouble(otlist.get(3).toString()))+"(吨)");
        }
        if(otlist.get(4)==null) {
            gown_selfbinfo_gnotsize.setText("0(立方)");
        } else {
            gown_selfbinfo_gnotsize.setText(df.format(Double.parseDouble(otlist.get(4).toString()))+"(立方)");
        }
        // Indexes 5, 6 and 7 are flags where "0" means no limit; otherwise the value comes from 16
        // for height, 15 for width and 14 for length.
        if(otlist.get(5).toString().equals("0")) {
            gown_selfnotruck_limithight.setText("不限");
        } else {
            gown_selfnotruck_limithight.setText("超高:"+otlist.get(16).toString());
        }
        if(otlist.get(6).toString().equals("0")) {
            gown_selfnotruck_limitwidth.setText("不限");
        } else {
            gown_selfnotruck_limitwidth.setText("超宽:"+otlist.get(15).toString());
        }
        if(otlist.get(7).toString().equals("0")) {
            gown_selfnotruck_limitleg.setText("不限");
        } else {
            gown_selfnotruck_limitleg.setText("超长:"+otlist.get(14).toString());
        }
        if(otlist.get(9)==null) {
            gown_selfbinfo_ntrucktype.setText("");
        } else {
            gown_selfbinfo_ntrucktype.setText(otlist.get(9).toString());
        }
        gown_selfbinfo_ntruckleng=(TextView)findViewById(R.id.gown_selfbinfo_ntruckleng);
        // Null or empty shows "不限"; the view is looked up here, inside the UI block.
        if(otlist.get(13)==null||otlist.get(13).toString().equals("")) {
            gown_selfbinfo_ntruckleng.setText("不限");
        } else {
            gown_selfbinfo_ntruckleng.setText(otlist.get(13).toString());
        }
        if(otlist.get(18)==null||otlist.get(18).toString().equals("")) {
            ((TextView)findViewById(R.id.txvPay)).setText("不限");
        } else {
            ((TextView)findViewById(R.id.txvPay)).setText(otlist.get(18)
                    .toString());
        }
        if(otlist.get(17)==null||otlist.get(17).toString().equals("")) {
            ((TextView)findViewById(R.id.txvRemark)).setText("");
        } else {
            ((TextView)findViewById(R.id.txvRemark)).setText(otlist.get(17).toString());
        }
        gown_selfbillselT_detail=(LinearLayout)findViewById(R.id.gown_selfbillselT_detail);
        // When index 21 is null, the name view keeps its layout text.
        if(otlist.get(21)!=null){
            gown_selfbinfo_grealname.setText(otlist.get(21).toString());
        }
        if(otlist.get(19)!=null){
            goodsmore_hzphonetv.setText(otlist.get(19).toString());
        } else {
            goodsmore_hzphonetv.setText("");
        }
        // With no number the listener dials "tel:" followed by nothing.
        goodsmore_hzphonetv.setOnClickListener(new callphoneclick(otlist.get(19)==null ? "" : otlist.get(19).toString()));
        goodsmore_billstatetv=(TextView)findViewById(R.id.goodsmore_billstatetv);
        // Null or empty means not yet taken, "1" in transit and "2" delivered; any other value
        // leaves the layout text in place.
        if(otlist.get(20)==null||otlist.get(20).toString().equals("")) {
            goodsmore_billstatetv.setText("尚未接单");
        } else {
            if(otlist.get(20).toString().equals("1")) {
                goodsmore_billstatetv.setText("订单运输中");
            }
            if(otlist.get(20).toString().equals("2")) {
                goodsmore_billstatetv.setText("订单已送达");
            }
        }
        // Reveals the truck section and fills it from butList: index 1 is the name, 2 the phone
        // and 3 the card.
        if(doflag.equals("hastruck")) {
            gown_selfbillselT_detail.setVisibility(View.VISIBLE);
            gown_selfbinfo_gTrealname=(TextView)findViewById(R.id.gown_selfbinfo_gTrealname);
            // A non-empty butList is indexed up to 3, so it must hold at least four entries.
            if(butList.size()>0){
                if(butList.get(1)==null) {
                    gown_selfbinfo_gTrealname.setText("");
                } else {
                    gown_selfbinfo_gTrealname.setText(butList.get(1).toString());
                }
                goodsmore_truckphone=(LinearLayout)findViewById(R.id.goodsmore_truckphone);
                goodsmore_truckphone.setVisibility(View.VISIBLE);
                goodsmore_truckphonetv=(TextView)findViewById(R.id.goodsmore_truckphonetv);
                // The phone view gets a call listener only when a number is present.
                if(butList.get(2)!=null){
                    goodsmore_truckphonetv.setText(butList.get(2).toString());
                    goodsmore_truckphonetv.setOnClickListener(new callphoneclick(butList.get(2).toString()));
                }
                goodsmore_truckcard=(LinearLayout)findViewById(R.id.goodsmore_truckcard);
                goodsmore_truckcard.setVisibility(View.VISIBLE);
                goodsmore_truckcardtv=(TextView)findViewById(R.id.goodsmore_truckcardtv);
                if(butList.get(3)!=null&&!butList.get(3).toString().equals("")){
                    goodsmore_truckcardtv.setText(butList.get(3).toString());
                } else {
                    goodsmore_truckcardtv.setText("");
                }
            }
        }
                    }
                });
            }
        }).start();
    }

    private void myEvent(){
        gownselfbntDetabk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shows a one-button dialog whose handler is empty, so pressing the button just closes the
     * dialog.
     */
    private void myMessage(String mycaption,String mymessage){
        new AlertDialog.Builder(this)
                .setTitle(mycaption)
                .setMessage(mymessage)
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        }
                )
                .show();
    }

    /**
     * Builds one dot per image URL, then loads the image at the intent's "position" and shows it
     * scaled to the screen width.
     */
    private void pictSolidChange(){
        imgIds=new String[]{pictone,picttow,pictthress};
        mImageSwitcher=(ImageSwitcher)findViewById(R.id.imageSwitcher1);
        linearLayout=(LinearLayout)findViewById(R.id.viewGroup);
        //目前只支持三个小点
        tips=new ImageView[imgIds.length];
        for(int i=0;i<imgIds.length;i++){

            ImageView imgView=new ImageView(this);
            tips[i]=imgView;
            // Each dot wraps its content with a 3px margin on both sides.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.rightMargin=3;
            lp.leftMargin=3;

            linearLayout.addView(imgView,lp);
        }
        // Defaults to 0 and must be 0 to 2 to index imgIds.
        currentPosition=getIntent().getIntExtra("position",0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Scales the decoded bitmap to the system display density.
            options.inScaled=true;
            options.inTargetDensity=Resources.getSystem().getDisplayMetrics().densityDpi;
            // Opens the URL stream and decodes it on the calling thread.
            Bitmap bitmap=BitmapFactory.decodeStream(new URL(imgIds[currentPosition]).openStream(),null,options);
            //获得设备的屏幕宽度
            WindowManager wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth=wm.getDefaultDisplay().getWidth();
            int screenHeight=300;
            // The bitmap is resized through mbmpsc.zoomImg with the screen width and a fixed
            // height of 300.
            bitmap=mbmpsc.zoomImg(bitmap, screenWidth ,screenHeight);
            Drawable drawable=new BitmapDrawable(bitmap);
            mImageSwitcher.setImageDrawable(drawable);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Highlights one dot: with three tips and selectItem 1, dot 1 gets addgoodspict and dots 0 and
     * 2 get autoselcz; an out-of-range index highlights none.
     */
    private void setImageBackground(int selectItem){
        for(int i=0;i<tips.length;i++){
            if(i==selectItem){
                tips[i].setBackgroundResource(R.drawable.addgoodspict);
            }else{
                tips[i].setBackgroundResource(R.drawable.autoselcz);
            }
        }
    }

    /**
     * Click listener that dials the number it was built with.
     */
    class callphoneclick implements View.OnClickListener{
        private String phone;

        public callphoneclick(String phone) {
            this.phone=phone;
        }

        @Override
        public void onClick(View v){
            // ACTION_CALL places the call directly, so the app needs the CALL_PHONE permission.
            Intent it = new Intent( Intent.ACTION_CALL,Uri.parse("tel:" + phone));
            startActivity(it);
        }
    }
}
