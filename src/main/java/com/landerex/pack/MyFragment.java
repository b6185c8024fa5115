/*
 * Shows a user's own profile page: it fills the name, phone and photo, and turns the page's labels
 * into entry points to other screens. It reads the server host, port, user name, user guid and
 * doflag from the fragment arguments, so those must be set before the view is created. A
 * background thread makes two blocking socket exchanges, each sending one serialized SysData and
 * reading one back. It posts the results to the UI through the shared Handler. The click handlers
 * pass the same connection and identity values on to the activities they open, and doflag picks
 * between the 0 and 1 variants.
 */
package com.landerex.pack;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.yatransportandroidclient.GownInfoSetOperatorActivity;
import com.example.yatransportandroidclient.MainActivity;
import com.example.yatransportandroidclient.MyContextViewActivity;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.RegMessageActivity;
import com.example.yatransportandroidclient.TruckMyBillManageActivity;
import com.renlebex.self.GownSelfBillManageActivity;
import com.renlebex.self.GownSelfInfoActivity;
import com.elvivio.reg.TruckReginfoSetActivity;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyFragment extends Fragment {

	private String hostname;
	private int port;
	private TextView gownmyhzname;
	private TextView gownmyhzphone;
	private TextView gownmybillpoint;
	private TextView gownmyinfopoint;
	private TextView gownmysetpoint;
	private TextView gownmymesspoint;
	private TextView gowntofrend;
	private String username;
	private String userguid;
	private int doflag;
	private RadiousBitmap userphotoimage;
	/**
	 * Created when the fragment is built, so posted runnables run on the thread that constructed
	 * the fragment rather than on the worker thread.
	 */
	private Handler handle=new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.hzfragment_my, container,false);

		createMyControl(v);
		myEvent();
		return v;
	}       
	private void createMyControl(View v){
		gownmyhzname=(TextView) v.findViewById(R.id.gownmyhzname);
		gownmyhzphone=(TextView) v.findViewById(R.id.gownmyhzphone);
		gownmybillpoint=(TextView) v.findViewById(R.id.gownmybillpoint);
		gownmyinfopoint=(TextView) v.findViewById(R.id.gownmyinfopoint);
		gownmysetpoint=(TextView) v.findViewById(R.id.gownmysetpoint);
		gownmymesspoint=(TextView) v.findViewById(R.id.gownmymesspoint);
		
		gowntofrend=(TextView) v.findViewById(R.id.gowntofrend);
		
		
		// RadiousBitmap is the view the downloaded user photo is loaded into.
		userphotoimage=(RadiousBitmap) v.findViewById(R.id.userphotoimage);
		
		// Thickens and fake-bolds the bill label by changing its own TextPaint, so no other label
		// is affected.
		TextPaint tp =  gownmybillpoint.getPaint();
		tp.setStrokeWidth(5);
		tp.setFakeBoldText(true);
		// getArguments() must be non-null here, or the following reads throw a
		// NullPointerException.
		Bundle bundle = this.getArguments();
		hostname = bundle.getString("hostname");
		port = bundle.getInt("port");
		username=bundle.getString("username");
		userguid=bundle.getString("userguid");
		doflag=bundle.getInt("doflag");
		
		if(doflag==0){
			gownmybillpoint.setVisibility(View.GONE);
		}
		gownmyhzphone.setText(username);
		
		// The load task is built on the calling thread but run only later, inside the posted
		// runnable, and only if a photo name came back.
		final ImageLoadTask imageLoadTask=new ImageLoadTask(getActivity(), userphotoimage);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getRealName();
				final String photoname=getUserPhoto();
				handle.post(new Runnable() {
					@Override
					public void run() {
		// The fragment may have been detached while the network calls ran, so the load is skipped
		// when getActivity() is null; an empty name means the lookup failed or found nothing.
		if(!photoname.equals("")&&getActivity()!=null){
							
			imageLoadTask.execute("http://203.0.113.10/transweb/webapp/yatransserver/userphoto/"+photoname);
		}
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Sends flag "7" with the list [username, userguid] and shows the reply's citystr in the name
	 * label; any failure is only printed, and the label keeps its previous text.
	 */
	private void getRealName(){
		try{
			   Socket s=new Socket();  

			   // The 3000 ms limit covers only connecting; no read timeout is set, so readObject
			   // can wait indefinitely for a reply.
			   s.connect(new InetSocketAddress(hostname, port),3000);
	
			 //读取Socket中源数据集结对象

			 OutputStream os =s.getOutputStream();
			 // The output stream is created before the input stream because the ObjectInputStream
			 // constructor blocks until it reads the peer's stream header; if both ends opened
			 // their input first, neither would receive a header.
			 ObjectOutputStream oos = new ObjectOutputStream(os);

			 InputStream ins=s.getInputStream();
			 ObjectInputStream ois=new ObjectInputStream(ins);

			 SysData sd=new SysData();
			 sd.setUnitflag("unit1");
			 sd.setSearchflag("7");
			 List<Object> userlist=new ArrayList<Object>();
			 userlist.add(username);
			 userlist.add(userguid);
			 sd.setUlist(userlist);

			 oos.writeObject(sd);//传入登录信息到服务器             

			 SysData returnsd=(SysData) ois.readObject();//接受服务器返回用户登录信息
			
			 final String drivername=returnsd.getCitystr();
			 handle.post(new Runnable() {
				 @Override
				 public void run() {
					 // The posted update is dropped if the fragment is no longer attached to an
					 // activity.
					 if(getActivity()!=null){
			 gownmyhzname.setText(drivername);
					 }
				 }
			 });
	         
	         oos.flush();
	         oos.close();
	         os.flush();
	         os.close();
	         ois.close();
	         ins.close();
	         s.close();
		   
		   }catch(Exception ex){
			   ex.printStackTrace();
		   }
	}
	
	private void myEvent(){
		//货主点姓名进入个人资料（上传身份证）
		gownmyhzname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the name does something only when doflag is 0; for any other value the
				// tap is ignored.
				if(doflag==0){
					Intent myspage=new Intent(getActivity(), GownSelfInfoActivity.class);
					Bundle mybundle=new Bundle();
					mybundle.putString("hostname",hostname);
					mybundle.putInt("port", port);
					mybundle.putString("username", username);
					mybundle.putString("userguid", userguid);
					mybundle.putString("realname",gownmyhzname.getText().toString());
					myspage.putExtras(mybundle);
					startActivity(myspage);
				}
			}
		});
		// The current text of the name label is passed as realname, so it holds the server's name
		// only after getRealName has posted its update.
		gownmybillpoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myspage = null;
				if(doflag==0){
					myspage=new Intent(getActivity(), GownSelfBillManageActivity.class);
				}
				if(doflag==1){
					myspage=new Intent(getActivity(), TruckMyBillManageActivity.class);
				}
				
				Bundle mybundle=new Bundle();
				mybundle.putString("hostname",hostname);
				mybundle.putInt("port", port);
				mybundle.putString("username", username);
				mybundle.putString("userguid", userguid);
				mybundle.putString("realname",gownmyhzname.getText().toString());
				
				myspage.putExtras(mybundle);
				startActivity(myspage);
			}
		});
		
		// Both branches send the same bundle, with ulist as [username, userguid] and autotype as
		// doflag; only the target activity differs.
		gownmyinfopoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(doflag==0){
					Intent myspage=new Intent(getActivity(), RegMessageActivity.class);
					Bundle mybundle=new Bundle();
					
					mybundle.putString("hostname",hostname);
					mybundle.putInt("port", port);
				
					ArrayList<String> userlist=new ArrayList<String>();
			    	userlist.add(username);
			    	userlist.add(userguid);
			    	mybundle.putStringArrayList("ulist", userlist);
			    	mybundle.putInt("autotype", doflag);
			    	 
					myspage.putExtras(mybundle);
					
					startActivity(myspage);
				}
				if(doflag==1){
					Intent myspage=new Intent(getActivity(), TruckReginfoSetActivity.class);
					Bundle mybundle=new Bundle();
					mybundle.putString("hostname",hostname);
					mybundle.putInt("port", port);
				
					ArrayList<String> userlist=new ArrayList<String>();
			    	userlist.add(username);
			    	userlist.add(userguid);
			    	mybundle.putStringArrayList("ulist", userlist);
			    	mybundle.putInt("autotype", doflag);
			    	 
					myspage.putExtras(mybundle);
					
					startActivity(myspage);
				}
				
			}
		});
		
		gownmysetpoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myspage=new Intent(getActivity(), GownInfoSetOperatorActivity.class);
				Bundle mybundle=new Bundle();
				mybundle.putString("hostname",hostname);
				mybundle.putInt("port", port);
				mybundle.putString("username", username);
				mybundle.putString("userguid", userguid);
				mybundle.putInt("usertype", doflag);
				myspage.putExtras(mybundle);
				// Request code 1 is the only code onActivityResult acts on.
				startActivityForResult(myspage,1);
			}
		});
		
		gownmymesspoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myspage=new Intent(getActivity(), MyContextViewActivity.class);
				Bundle mybundle=new Bundle();
				mybundle.putString("hostname",hostname);
				mybundle.putInt("port", port);
				mybundle.putString("username", username);
				mybundle.putString("userguid", userguid);
				mybundle.putInt("usertype", doflag);
				mybundle.putString("realname",gownmyhzname.getText().toString());
				myspage.putExtras(mybundle);
				startActivity(myspage);
			}
		});
		gowntofrend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a share dialog with fixed text and links, using the app logo as the image
				// and the app_name string as the site name.
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 

				oks.setTitle("走萨");
				oks.setTitleUrl("https://share.example/app");
				oks.setText("走萨");
				oks.setImageData(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.logo)); 

				oks.setUrl("https://share.example/app");
				oks.setComment("走萨");
				
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl("https://share.example/app");
				oks.show(getActivity());
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Result 4 deletes the stored user file, closes the hosting activity and opens
	    // MainActivity; finish() does not detach the fragment within this call, so getActivity()
	    // still supplies the context.
	    if(requestCode==1 && resultCode == 4){
	    
	    	 delUserFile(getActivity());
	 		 getActivity().finish();
	 		 Intent loginpage = new Intent(getActivity(),MainActivity.class);
	 				
	 		 startActivity(loginpage);
	    }
	    // Result 5 reloads the photo by asking the server for the current photo name again.
	    if(requestCode==1 && resultCode == 5){
	    
	    	
	    	ImageLoadTask imageLoadTask=new ImageLoadTask(getActivity(), userphotoimage);
			String photoname=getUserPhoto();
			if(!photoname.equals("")){
				
				imageLoadTask.execute("http://203.0.113.10/transweb/webapp/yatransserver/userphoto/"+photoname);
			}
	    }
	}
	/**
	 * Removes userinfo.txt from the app's private files directory if it exists; the result of
	 * delete() is not checked.
	 */
	private void delUserFile(Context mycx) {
		File file =new File(mycx.getFilesDir(), "userinfo.txt");   
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Sends flag "62" with the user guid in citystr and returns the first element of the reply's
	 * bkstrlist. A connect failure, a bad reply or an empty list makes the method return "", which
	 * callers treat as no photo.
	 */
	private String getUserPhoto(){
		String photoname="";
		Socket s=new Socket();  
		try{

			    s.connect(new InetSocketAddress(hostname, port),3000); 
			 //读取Socket中源数据集结对象

			 OutputStream os =s.getOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);


				InputStream ins=s.getInputStream();
				ObjectInputStream ois=new ObjectInputStream(ins);

				SysData sd=new SysData();
				sd.setUnitflag("unit1");
				sd.setSearchflag("62");
				sd.setCitystr(userguid);
				oos.writeObject(sd);

				SysData returnsd=(SysData) ois.readObject();
				// An empty bkstrlist throws IndexOutOfBoundsException here, which the catch below
				// absorbs, leaving photoname as "".
				photoname=returnsd.getBkstrlist().get(0).toString();
				
	         
	         
		   }catch(Exception ex){
			   ex.printStackTrace();
		   }finally{
			   try{
				   // Closing the socket in finally also closes the object streams built on it,
				   // whether or not the exchange succeeded.
				   s.close();//关闭连接及其流
			   }catch(Exception ex){
				   ex.printStackTrace();
			   }
		   }
		return photoname;
	}
}
