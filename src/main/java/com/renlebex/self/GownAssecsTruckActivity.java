/*
 * Shows a rating screen for the other party of a bill and sends the chosen rating to the server.
 * onCreate reads connection details and ids from the intent extras, binds the views, starts a
 * background thread that fetches the party's profile with request code 14, and wires the back and
 * submit buttons. Each star tap stores a score in accessflag. The submit thread later sends that
 * score with request code 15, along with the user, bill and doflag values. Both network calls run
 * off the UI thread and push their view changes back through runOnUiThread.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GownAssecsTruckActivity extends Activity {
   private String hostname;
   private int port;
   private String truckuserguid;
   private TextView gown_selassesTbk;
   private TextView gown_selfassesT_name,gown_selfassesT_level,gown_selfassesT_billnum;
   private TextView gown_selfasses_Ttype;
   private ImageView gown_selfasses_one,gown_selfasses_two,gown_selfasses_three,
                     gown_selfasses_four,gown_selfasses_five;
   private Button gown_selfasses_trucksub;
   /**
    * Read from the extras; 1 switches the screen to rating the cargo owner, and the value is also
    * sent with both requests.
    */
   private int doflag;
   /**
    * Score picked by the last star tap, at 0.2 per star position; it stays 0 if no star is tapped
    * before submitting.
    */
   private float accessflag=0;
   /**
    * Bill being rated; only the submit request sends it.
    */
   private String billguid;
   private TextView assesstext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_gown_assecs_truck);
        // Expects extras hostname, port, userguid, doflag and billguid; if the intent carries no
        // extras at all, getExtras returns null and the next line throws.
        Bundle mybundle=this.getIntent().getExtras();
        hostname=mybundle.getString("hostname");
        port=mybundle.getInt("port");
        truckuserguid=mybundle.getString("userguid");
        doflag=mybundle.getInt("doflag");
        billguid=mybundle.getString("billguid");
        // Views must be bound before the fetch thread starts, since its UI callback writes to
        // them.
        createMyControl();
        // The socket work runs on its own thread because Android rejects network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
        getTruckuserInfo();
            }
        }).start();
        myEvent();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gown_assecs_truck, menu);
        return true;
    }
    private void createMyControl(){
    	gown_selassesTbk=(TextView)this.findViewById(R.id.gown_selassesTbk);
    	gown_selfassesT_name=(TextView)this.findViewById(R.id.gown_selfassesT_name);
    	gown_selfassesT_level=(TextView)this.findViewById(R.id.gown_selfassesT_level);
    	gown_selfassesT_billnum=(TextView)this.findViewById(R.id.gown_selfassesT_billnum);
    	gown_selfasses_Ttype=(TextView)this.findViewById(R.id.gown_selfasses_Ttype);
    	gown_selfasses_one=(ImageView)this.findViewById(R.id.gown_selfasses_one);
    	gown_selfasses_one.setOnClickListener(new assesStar(gown_selfasses_one));
    	gown_selfasses_two=(ImageView)this.findViewById(R.id.gown_selfasses_two);
    	gown_selfasses_two.setOnClickListener(new assesStar(gown_selfasses_two));
    	gown_selfasses_three=(ImageView)this.findViewById(R.id.gown_selfasses_three);
    	gown_selfasses_three.setOnClickListener(new assesStar(gown_selfasses_three));
    	gown_selfasses_four=(ImageView)this.findViewById(R.id.gown_selfasses_four);
    	gown_selfasses_four.setOnClickListener(new assesStar(gown_selfasses_four));
    	gown_selfasses_five=(ImageView)this.findViewById(R.id.gown_selfasses_five);
    	gown_selfasses_five.setOnClickListener(new assesStar(gown_selfasses_five));
    	gown_selfasses_trucksub=(Button)this.findViewById(R.id.gown_selfasses_trucksub);
    	assesstext=(TextView)this.findViewById(R.id.assesstext);
    	// With doflag 1 the heading becomes the cargo-owner rating label and the vehicle type row
    	// is hidden.
    	if(doflag==1){
    		assesstext.setText("评 价 货 主");
    		gown_selfasses_Ttype.setVisibility(View.GONE);
    	}
    }
    /**
     * Opens a socket with a 3 second connect timeout and sends a SysData with unit flag unit1,
     * search flag 14, doflag, and a list holding the user id plus an empty string. It then reads
     * replies until one is null. Each reply's back list is copied into the views on the UI thread.
     * Any failure is only printed, and the views keep their layout text.
     */
    private void getTruckuserInfo(){//获取货主或车主的信息
    	try{
    	  Socket  mysocket=new Socket();
    	  mysocket.connect(new InetSocketAddress(hostname, port), 3000);
    	  OutputStream myOutputStream=mysocket.getOutputStream();
    	  // The output stream is created before the input stream because the ObjectInputStream
    	  // constructor blocks until it reads the peer's stream header.
    	  ObjectOutputStream outStream=new ObjectOutputStream(myOutputStream);
    	  InputStream myInputStream=mysocket.getInputStream();
    	  ObjectInputStream inStream=new ObjectInputStream(myInputStream);
    	  SysData mysysdata=new SysData();
    	  mysysdata.setUnitflag("unit1");
    	  mysysdata.setSearchflag("14");
    	  List<Object> ulist=new ArrayList<Object>();
    	  ulist.add(truckuserguid);
    	  ulist.add("");
    	  mysysdata.setUlist(ulist);
    	  mysysdata.setDoflag(doflag);
    	  outStream.writeObject(mysysdata);
    	  while((mysysdata=(SysData) inStream.readObject())!=null){
    		   // Positions 3, 11, 12 and 6 of the back list fill the name, level, bill count and
    		   // type views.
    		   final List<Object> rsList=mysysdata.getBklist();
    		   runOnUiThread(new Runnable() {
    		   @Override
    		   public void run() {
    		   gown_selfassesT_name.setText(rsList.get(3).toString());
    		   // A null or empty level shows 0.0; otherwise it is parsed and shown with one
    		   // decimal, so 4.26 becomes 4.3.
    		   if(rsList.get(11)!=null){
    		     if(String.valueOf(rsList.get(11)).equals("")){
    			    gown_selfassesT_level.setText("0.0");
    		     }else{
    		       DecimalFormat myFormat=new  DecimalFormat("0.0");
    		       gown_selfassesT_level.setText(myFormat.format(Double.parseDouble(String.valueOf(rsList.get(11)))));
    		     }
    		   }else{
    		     gown_selfassesT_level.setText("0.0");
    		   }
    		   if(rsList.get(12)!=null){
    			   // A zero count leaves the bill count text as the layout set it; otherwise the
    			   // #.0 pattern turns 12 into 12.0, followed by the 单 suffix.
    			   if(Float.parseFloat(String.valueOf(rsList.get(12)))!=0.0){
    			     DecimalFormat myFormat=new  DecimalFormat("#.0");
    			     gown_selfassesT_billnum.setText(myFormat.format(Double.parseDouble(String.valueOf(rsList.get(12))))+"单");
    			   }
    		   }
    		   if(rsList.get(6)!=null){
    			   gown_selfasses_Ttype.setText(rsList.get(6).toString());
    		   }
    	  }
    		   });
    	  }
    	outStream.flush();
    	myOutputStream.flush();
    	inStream.close();
    	myInputStream.close();
    	mysocket.close();
    	}catch(Exception ex){
    	  ex.printStackTrace();	
    	}
    }
    /**
     * The back label closes the screen; each tap on the submit button starts a new thread for the
     * submission.
     */
    private void myEvent(){
    	gown_selassesTbk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GownAssecsTruckActivity.this.finish();				
			}
		});
    	gown_selfasses_trucksub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    new Thread(new Runnable() {
			        @Override
			        public void run() {
			    subAssesTruckInfo();
			        }
			    }).start();
			}
		});
    }
    /**
     * Sends search flag 15 with a list of the user id, bill id, current accessflag and doflag in
     * that order, reads one SysData reply and reports its result. A result of 1 or more shows the
     * submitted message and anything else shows the retry message; either way the submit button is
     * then disabled. On a connection or read failure no dialog appears and the button stays
     * enabled.
     */
    private void subAssesTruckInfo(){//提交对货主或车主的评价
    	try{
    	  Socket  mysocket=new Socket();
    	  mysocket.connect(new InetSocketAddress(hostname, port), 3000);
    	  OutputStream myOutputStream=mysocket.getOutputStream();
    	  ObjectOutputStream outStream=new ObjectOutputStream(myOutputStream);
    	  InputStream myInputStream=mysocket.getInputStream();
    	  ObjectInputStream inStream=new ObjectInputStream(myInputStream);
    	  SysData mysysdata=new SysData();
      	  mysysdata.setUnitflag("unit1");
    	  mysysdata.setSearchflag("15");
    	  List<Object> ulist=new ArrayList<Object>();
    	  ulist.add(truckuserguid);
    	  ulist.add(billguid);
    	  ulist.add(accessflag);
    	  ulist.add(doflag);
    	  mysysdata.setUlist(ulist);
    	  outStream.writeObject(mysysdata);
    	  // Only one reply is read; its result is copied to a final local so the UI runnable can
    	  // use it.
    	  final int bkresult=(mysysdata=(SysData) inStream.readObject()).getBkresult();
    	  runOnUiThread(new Runnable() {
    	  @Override
    	  public void run() {
    	  if(bkresult>=1){
    		  myMessage("提示", "评价已提交");
    	  }else
    		  myMessage("提示", "评价提交错误，请稍后再提交");
    	  gown_selfasses_trucksub.setEnabled(false);
    	  }
    	  });
    	  outStream.flush();
      	  myOutputStream.flush();
      	  inStream.close();
      	  myInputStream.close();
      	  mysocket.close();
    	}catch(Exception ex){
    	  ex.printStackTrace();	
    	}
    }
    /**
     * Shows a dialog with the given title and text and a single confirm button whose handler is
     * empty, so tapping it just dismisses the dialog.
     */
    private void myMessage(String mytitle,String mymsg){
    	AlertDialog.Builder mybuild=new AlertDialog.Builder(GownAssecsTruckActivity.this);
    	mybuild.setTitle(mytitle).
    	        setMessage(mymsg).
    	        setNegativeButton("确定", new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {
					
					}
				}).
				        show();
 
    }
    /**
     * Click handler for one star image; it keeps its own ImageView and uses that, not the clicked
     * view argument.
     */
    class assesStar implements View.OnClickListener{
        private ImageView imgview;
        public assesStar(ImageView myimage){
        	this.imgview=myimage;
        }
		@Override
		public void onClick(View v) {
			imgview.setBackground(getResources().getDrawable(R.drawable.assesy));
		    // The score is the star's index in its parent plus one, times 0.2. A third child at
		    // index 2 gives 0.2*3, which casts to 0.6f and displays as 0.6. The index counts every
		    // child of that parent, so the stars must fill its first five positions in order to
		    // give 0.2 to 1.0.
		    accessflag=(float) (0.2*(((ViewGroup) imgview.getParent()).indexOfChild(imgview)+1));//第几颗星即几个0.2分
		    // The level view now shows the picked score in place of the fetched rating.
		    gown_selfassesT_level.setText(String.valueOf(accessflag));
		}    	
    }

}
