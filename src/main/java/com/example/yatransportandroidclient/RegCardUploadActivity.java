/*
 * Collects the front and back images of an ID card, from the gallery or the camera, and uploads
 * them with the registration data passed in by the caller. The chosen file path of each side is
 * held in cfpictname or cbpictname, where an empty string means not chosen. onActivityResult fills
 * these: a gallery image goes to the side that was tapped, and a camera image goes to the first
 * empty side. Tapping the confirm text starts UploadImgThread, which sends both images and then
 * the user data with CardUpload and hands the outcome to postUI on the UI thread. On success the
 * page returns result code 7; when saving the user fails, the registration is deleted.
 */
package com.example.yatransportandroidclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.landerex.pack.CardUpload;
import com.landerex.pack.PhotoUtils;
import com.landerex.pack.ResizeImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegCardUploadActivity extends Activity {

	/**
	 * Request codes that let onActivityResult tell crop, camera and gallery results apart.
	 */
	private static final int CODE_RESULT_REQUEST = 0xa2;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private String hostname;     				 		// IP地址
	private int port;                                	// 端口
	private String realname;                            // 用户真实姓名
	private int autotype;                               // 操作类型
	private ArrayList<String> ulist;                    // 用户注册时获取的信息
	private String regcardnumber;                       // 录入的身份证
	private String regrealaddress;                      // 录入的基本地址
	private String regaddressdetail;                    // 录入的具体地址
	private TextView uregcardtitlecom;                 // 上传或拍摄身份证完成
	private ResizeImageView cardfront;                 // 身份证正面
	private ResizeImageView cardback;                  // 身份证反面
	private TextView camera;                           // 拍照身份证
	private ProgressDialog mfpg;                       // 数据加载 
	private Thread upimgTH;                            // 照片上传线程
	private static String srcPath ; 
	private static String takepopath ;
	/**
	 * Both paths must be non-empty before an upload starts; takePhoto's confirm dialog resets both
	 * to empty.
	 */
	private String cfpictname = "";                            // 身份证正面照片
	private String cbpictname = "";                            // 身份证反面照片
	/**
	 * Set by the image tap just before the gallery opens, so the gallery result knows which side
	 * to fill.
	 */
	private int  imgTouchflag;           //1:身份证正面 2:身份证反面
	
	/**
	 * Set to false by the upload thread when a side is missing; postUI reads it.
	 */
	private boolean selcard = true;    //标识身份证选择是否完成
	/**
	 * Result of saveUserInfo; it starts at -1, and postUI counts 1 or more as success.
	 */
	private int subbkflag = -1;        //身份证信息提交状态
	
	private File fileUri = null;
	private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
	/**
	 * Static, so the camera output Uri is shared by all instances; it is also kept across
	 * recreation by onSaveInstanceState.
	 */
	private static Uri imageUri;		// 照片存储的绝对路径
	private Uri cropImageUri;	// 裁剪后图片存储的绝对路径
	private static final int IMAGE = 1;		// 图库
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_reg_card_upload);
		// 相机打开期间界面被重建时，恢复照片路径
		if (savedInstanceState != null) {
			caramefileNmae = savedInstanceState.getString("caramefileNmae");
			cemarafilepath = savedInstanceState.getString("cemarafilepath");
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		
		// 1：初始化控件的实例
		this.createMyControl();
		// 2：绑定响应事件
		this.myEvent();
	}

	/**
	 * Keeps the camera target file, its folder and its Uri, which onActivityResult and
	 * saveCameraImage read when a recreated activity gets the camera result.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("caramefileNmae", caramefileNmae);
		outState.putString("cemarafilepath", cemarafilepath);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reg_card_upload, menu);
		return true;
	}

	// 功能描述：创建控件
	private void createMyControl(){
		// The launching intent must carry extras for the server, the user's names, the card and
		// address data, and the ulist string list.
		Bundle mbundle = this.getIntent().getExtras();
		this.hostname = mbundle.getString("hostname");
		this.port = mbundle.getInt("port");
		this.realname = mbundle.getString("realname");
		this.autotype = mbundle.getInt("autotype");
		this.ulist = mbundle.getStringArrayList("ulist");
		this.regcardnumber = mbundle.getString("regcardnumber");
		this.regrealaddress = mbundle.getString("regrealaddress");
		this.regaddressdetail = mbundle.getString("regaddressdetail");
		this.uregcardtitlecom = (TextView)this.findViewById(R.id.uregcardtitlecom);
		this.cardfront = (ResizeImageView)this.findViewById(R.id.cardfront);
		this.cardback = (ResizeImageView)this.findViewById(R.id.cardback);
		this.camera = (TextView)this.findViewById(R.id.camera);
		
		String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
		int REQUEST_EXTERNAL_STORAGE = 2;
		
		// Only above Lollipop (API 22 on), and only when write access is missing, read and write
		// storage are requested together with request code 2.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			int permission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
			if (permission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}
		}
	}
	
	// 功能描述：绑定响应事件  
	private void myEvent(){
		// 1:提交身份证照片
		uregcardtitlecom.setOnTouchListener(new OnTouchListener(){ 
			@Override
			public boolean onTouch( View v, MotionEvent event) { 
			// Only the finger-up event acts, so one tap starts one upload; returning true consumes
			// every event on this view.
			if (event.getAction() == MotionEvent.ACTION_UP) { 
				if( !cfpictname.equals("") && !cbpictname.equals("")){
					mfpg = new ProgressDialog(RegCardUploadActivity.this);
					mfpg.setMessage("正在提交数据......");
					mfpg.show();
					mfpg.setCanceledOnTouchOutside(false);
					// The progress dialog is closed later by postUI or by the upload thread's
					// error branch.
					UploadImgThread mut = new UploadImgThread(); 
					upimgTH = new Thread(mut);
					upimgTH.start();  
				}
				else{
					RegCardUploadActivity.this.myMessageDialog("提示","请选择完整身份证信息","");
				}
			} 
			return true; 
			} 
		}); 
		// 2：拍照
		camera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				takePhoto(v);
			}
		});
		// 3：从图库选择正面
		cardfront.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Marks the front side before the picker opens; the pick arrives in
				// onActivityResult under CODE_GALLERY_REQUEST.
				imgTouchflag = 1;
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, CODE_GALLERY_REQUEST);
			}
		});
		// 4：从图库选择反面
		cardback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				imgTouchflag = 2;
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, CODE_GALLERY_REQUEST);
			}
		});
	}
	
	// 功能描述：消息提示框，funcstr不为空时返回结果并关闭页面
    private void myMessageDialog(String title,String message,final String funcstr){
    	// Any non-empty funcstr sets result code 7 with upflag "已上传" and finishes the page; an
    	// empty one only dismisses.
    	AlertDialog.Builder abuilder = new AlertDialog.Builder(RegCardUploadActivity.this).setTitle(title).
				setMessage(message).setNegativeButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!funcstr.equals("")){
							Intent data = new Intent();
							data.putExtra("upflag","已上传");
							setResult(7,data);
							RegCardUploadActivity.this.finish();
						}
					} }); 
		abuilder.show();
    }

    // 功能描述：调用系统相机拍照
	private Handler handler = new Handler();
	public void takePhoto(View view) {

		// 启动系统相机
		if (hasSdcard()) {
			takepopath = "";
			// With both sides already filled the camera does not open; confirming clears both
			// paths and images so the next tap starts over, and cancel keeps them.
			if (!cfpictname.equals("") && !cbpictname.equals("")) {
				AlertDialog.Builder abuilder = new AlertDialog.Builder(RegCardUploadActivity.this).setTitle("警告").
						setMessage("确认重新拍照").setNegativeButton("确  定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cfpictname = "";
								cbpictname = "";
								cardfront.setImageURI(null);
								cardback.setImageURI(null);
							} }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				abuilder.show();
			} else {
				//获得时间戳，防止文件重名
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
				Date date = new Date();
				String fileName = dateFormat.format(date);
				// The target file lives under OCR/image/ on external storage and is named by a
				// timestamp down to the second; the folder is created when missing.
				caramefileNmae = Environment.getExternalStorageDirectory().toString() + File.separator + "OCR/image/" + fileName + ".jpg";
				cemarafilepath = Environment.getExternalStorageDirectory().toString() + File.separator + "OCR/image/";
				File file = new File(caramefileNmae);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				imageUri = Uri.fromFile(file);
            	//安卓7.0起文件Uri不能在应用之间直接共享，需通过FileProvider
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//参数2指定Authority，主要用于与清单文件中的provider中的authorities保持一致
					imageUri = FileProvider.getUriForFile(this, "com.example.yatransportandroidclient.RegCardUploadActivity.provider", file);
				}
				Intent openCameraIntent = new Intent();
				//添加这一句表示对目标应用临时授权该Uri所代表的文件
				openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to imageUri, so onActivityResult reads the
				// photo from there and not from the returned Intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, CODE_CAMERA_REQUEST);
			}
		} else {
			Toast.makeText(this, "设备没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	// 功能描述：判断是否存在sdcard
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only a mounted, writable state counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	// 功能描述：返回拍照或选图结果
	private String caramefileNmae ;
	private String cemarafilepath ;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(resultCode + ":-1");

		// Cancelled or failed results are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				if (requestCode == CODE_GALLERY_REQUEST) {
					if (resultCode == RESULT_OK) {
						if (data != null) {
							// 得到图片的全路径
							Uri uri = data.getData();
							// 获得图片的存放路径
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							// Maps the gallery Uri to a file path through the MediaStore DATA
							// column; the path, not the Uri, is stored for upload.
							Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
							cursor.moveToFirst();
							String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
							BitmapFactory.Options options=new BitmapFactory.Options();
								                options.inScaled=true;		  
								                //设置设备当前的像素密度		   
								                options.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
								                BitmapFactory.decodeFile(path, options);
							// imgTouchflag picks the side the image fills; an empty path leaves
							// both sides unchanged.
							if(imgTouchflag==1 && !path.equals("")){
								Uri xgpictname = Uri.fromFile(new File(path));
								cardfront.setImageURI(xgpictname);
								this.cfpictname = path;						
							}	
							if(imgTouchflag==2 && !path.equals("")){ 
								Uri ygpictname = Uri.fromFile(new File(path));
    		    				cardback.setImageURI(ygpictname); 
								this.cbpictname = path;
							}		  
						}
					}
				}
				break;
			case CODE_CAMERA_REQUEST://拍照完成回调
            	// Re-encodes the captured photo over its own file before it is shown and stored as
            	// an upload path.
            	saveCameraImage(data);
		        Bitmap cameraBitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
 		        DisplayMetrics dm = new DisplayMetrics();
 		        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int sBitmapWidth=dm.widthPixels;
               
               // Scales to screen width and keeps the aspect ratio with integer math, e.g. a
               // 4000x3000 photo on a 1080-pixel-wide screen becomes 1080x810.
               Bitmap sBitmap = Bitmap.createScaledBitmap(cameraBitmap, sBitmapWidth, sBitmapWidth*cameraBitmap.getHeight()/cameraBitmap.getWidth(), true);  
		        // Fills the first empty side: the front when both are empty, else the front if it
		        // is empty, else the back; when both are filled, neither changes.
		        if(this.cfpictname.equals("") && this.cbpictname.equals("")){
		        	this.cfpictname = caramefileNmae;
		        	cardfront.setImageBitmap(sBitmap);
		        }	
		        else{
					if(this.cfpictname.equals("")){
						this.cfpictname = caramefileNmae;
				        cardfront.setImageBitmap(sBitmap);
					}	
					if(this.cbpictname.equals("")){
						this.cbpictname = caramefileNmae;
						cardback.setImageBitmap(sBitmap);
					}	
		        }
            	// Returns before the code after the switch, so that code runs only for gallery and
            	// crop results.
            	return;
            case CODE_RESULT_REQUEST:
                break;
            default:
                return;
            }
			// 设置图片
			Bitmap bitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
			if (bitmap != null) {
				showImages(bitmap);
			}
		}
	}
	
	// 功能描述：照片保存
    private void saveCameraImage(Intent data) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        // Reads the camera output back and writes it to caramefileNmae as JPEG at quality 50,
        // after creating the folder cemarafilepath.
        Bitmap bitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
        FileOutputStream fout = null;
        File pictureFile = new File(cemarafilepath);
        pictureFile.mkdirs();
            try {
                fout = new FileOutputStream(caramefileNmae);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fout != null) {
                        fout.flush();
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }    	
        }
        else{
        	Log.i("ContentValues","sd card is not avaiable/writeable right now.");
        	    }  		
        }
	
    private void showImages(Bitmap bitmap) {
    }

	// 功能描述：线程上传捕获的身份证正反照片
	class UploadImgThread extends Thread {

		@Override
		public void run() {
			// 检查照片是否完整
			if (cfpictname.equals("") || cbpictname.equals("")) {
				selcard = false;
			} else {
				CardUpload mcard = new CardUpload();
				// Images go to port 8881 on the same host, not to the port field; the user data
				// then goes to the port field together with ulist.
				List<String> tipList = mcard.uploadCardPict(new String[] { cfpictname, cbpictname }, hostname, 8881);             
				// A null list means the image upload failed: the dialog is closed, postUI is not
				// posted and subbkflag keeps its value.
				if (tipList != null) {
					subbkflag = mcard.saveUserInfo(tipList, hostname, port, ulist);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mfpg.dismiss();
							myMessageDialog("错误","照片上传错误，请重新提交","");
						}
					});
					return;
				}
			}
			// Reached both when a side is missing and after saveUserInfo, so postUI handles both
			// cases.
			handler.post(postUI);
		}
	}

	// 功能描述：UI界面更新
	private Runnable postUI = new Runnable() {
		@Override
		public void run() {
			mfpg.dismiss();
			if (!selcard) {
				myMessageDialog("提示","请上传完整的身份证信息","");
			} else {
				// A value of 1 or more passes "complete", so closing the dialog returns result 7
				// and finishes the page.
				if (subbkflag >= 1) {
					myMessageDialog("提示信息","身份证上传成功","complete");
				}
				// Zero or less, including the initial -1, deletes the registration keyed by the
				// first ulist item before the warning shows.
				if (subbkflag <= 0) {
					CardUpload fcu = new CardUpload();
					fcu.delRegUserInfo((ulist.get(0)).toString(),hostname,port);
					myMessageDialog("警告","注册信息失败","");
				}
			}
		}
	};
	
	// 功能描述：UI界面更新
    private Runnable postUI2 = new Runnable(){ 
		@Override 
		public void run() { 
			 if(cfpictname.equals("") && cbpictname.equals("")){
				 cfpictname = takepopath;
				 cardfront.setImageURI(imageUri);
	    		 myMessageDialog("sss",cfpictname,"");
	    	 }
			 else{
		    	 if(cfpictname.equals("")){
		    		 cfpictname = takepopath;
		    		 cardfront.setImageURI(imageUri);
		    		 }
		    	 if(cbpictname.equals("")){
		    		 cbpictname = takepopath;
		    		 cardback.setImageURI(imageUri);
		    		 }
			 }
		    }
	};

}
