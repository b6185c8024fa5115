/*
 * Lets a user pick a profile photo from the gallery or take one with the camera, shows it, and
 * uploads it to a server over plain sockets. The server address, user id and name arrive as Intent
 * extras. A gallery or camera result stores the chosen file path in caramefileNmae and
 * userphotoname. The upload button then runs two steps in order. First saveUserPhoto sends the
 * photo's new name (user guid plus extension) as a serialized SysData request. Then realUpPict
 * streams the file's bytes, sending that rewritten name first.
 */
package com.example.yatransportandroidclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.landerex.pack.PhotoUtils;
import com.landerex.pack.ResizeImageView;
import com.landerex.pack.SysData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserPhotoUpActivity extends Activity implements View.OnClickListener {

    /**
     * Host and port for the SysData request, read from the launching Intent's extras in
     * createMyControl.
     */
    private String  hostname;
    private int     port;
    private String  userguid;
    private String  username;
    private TextView uphotocamera,uphonecom;
    private ResizeImageView userphotoshow;
    /**
     * Path of the photo now shown, or empty when none is shown. takePhoto checks it to decide
     * whether to ask before retaking. saveUserPhoto overwrites it with the server-side name, which
     * realUpPict then sends.
     */
    private String userphotoname="";
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    /**
     * caramefileNmae holds the local path of the file that realUpPict uploads. It is set both for
     * camera shots and for gallery picks, and it is kept across recreation through the saved
     * instance state.
     */
    private String caramefileNmae="",cemarafilepath="";
    private static String takepopath;
    /**
     * Static, so the camera output Uri survives even if this instance is replaced. It is also
     * written to the saved state, because onActivityResult reads it after the camera app returns.
     */
    private static Uri      imageUri ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_photo_up);
        // 相机打开期间界面被重建时，恢复照片路径
        if (savedInstanceState != null) {
            caramefileNmae = savedInstanceState.getString("caramefileNmae");
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        createMyControl();
        // Storage permission is asked for only on SDK levels above Lollipop, and only when write
        // access is not yet granted. The request code 2 is not handled anywhere in this class.
        String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 2);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("caramefileNmae", caramefileNmae);
        outState.putParcelable("imageUri", imageUri);
    }

    private void createMyControl()
    {
        Bundle bundle=getIntent().getExtras();
        // Expects the Intent to carry extras with these keys; getExtras() returns null otherwise
        // and the next call would throw.
        hostname=bundle.getString("hostname");
        port = bundle.getInt("port");
        userguid = bundle.getString("userguid");
        username = bundle.getString("username");

        uphotocamera = (TextView) findViewById(R.id.uphotocamera);
        uphotocamera.setOnClickListener(this);
        uphonecom = (TextView)findViewById(R.id.uphonecom);
        uphonecom.setOnClickListener(this);
        userphotoshow = (ResizeImageView) findViewById(R.id.userphotoshow);
        userphotoshow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userphotoshow:
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
                break;
            case R.id.uphotocamera:
                takePhoto(v);
                break;
            case R.id.uphonecom:
                // The order matters: saveUserPhoto rewrites userphotoname, which realUpPict sends
                // as the file name. Short-circuit evaluation skips the file transfer when the
                // first request fails. The file transfer uses port 8881 rather than the port from
                // the extras. Both calls do blocking socket work on the calling thread.
                if (!saveUserPhoto() || !realUpPict(hostname,8881, caramefileNmae)) {
                    Toast.makeText(UserPhotoUpActivity.this,"图片上传失败", Toast.LENGTH_LONG).show();
                    break;
                }
                Toast.makeText(UserPhotoUpActivity.this,"图片上传完成", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    public void takePhoto(View v) {
        if (hasSdcard()) {
            takepopath="";
            // With a photo already shown, the dialog only clears it when confirmed and does not
            // open the camera. The user must tap again to take a new shot. The "confirm" label is
            // placed on the negative button.
            if (!userphotoname.equals("")) {
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("确认重新拍照")
                        //  设置"确定"按钮，单击后清除当前图片
                        .setNegativeButton("确  定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        userphotoname = "";
                                        userphotoshow.setImageURI(null);
                                    }
                                })
                        // 设置“取消”按钮，不做任何事情
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            } else {
                // The file name is the current time down to seconds, with the hour in 12-hour
                // form, and ends in .jpg. Everything goes under OCR/image on external storage.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                        "yyyyMMddhhmmss");
                String filename = timeStampFormat.format(new Date());
                caramefileNmae=Environment.getExternalStorageDirectory().toString() + File.separator + "OCR/image/"
                        + filename+".jpg";
                cemarafilepath=Environment.getExternalStorageDirectory().toString() + File.separator + "OCR/image/";
                File out = new File(caramefileNmae);
                // The camera app writes straight to this file, so its parent folders must exist
                // first.
                if (!out.getParentFile().exists()) {
                    out.getParentFile().mkdirs();
                }
                imageUri = Uri.fromFile(out);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果是7.0或以上版本
                    imageUri = FileProvider.getUriForFile(UserPhotoUpActivity.this,"com.example.yatransportandroidclient.UserPhotoUpActivity.provider", out);
                }

                Intent intentFromCapture = new Intent();
                // Lets the camera app use the content Uri it receives in EXTRA_OUTPUT.
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
            }
        } else {
            Toast.makeText(this, "设备没有sd卡", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasSdcard(){
    // True only when external storage is mounted for reading and writing.
    String state= Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and shots are ignored, leaving the current photo and paths as
        // they were.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case CODE_GALLERY_REQUEST:

                    if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK
                            && null != data) {

                        Uri selectedImage = data.getData();
                        String[] filePathColumns = { MediaStore.Images.Media.DATA };
                        // Resolves the picked content Uri to a file path through the MediaStore
                        // DATA column. The first row is read directly.
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.getString(columnIndex);

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inScaled = true;
                        opts.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
                        BitmapFactory.decodeFile(imagePath, opts);
                        Uri imageuri = Uri.fromFile(new File(imagePath));
                        userphotoshow.setImageURI(imageuri);
                        // Setting both fields makes a gallery pick upload exactly like a camera
                        // shot.
                        userphotoname=imagePath;
                        caramefileNmae=imagePath;
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    Bitmap getbitmap=null;
                    // Reads the full-size image that the camera saved at imageUri.
                    getbitmap=PhotoUtils.getBitmapFromUri(imageUri,UserPhotoUpActivity.this);
                    DisplayMetrics dm=new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWid=dm.widthPixels;
                    int picwidth=getbitmap.getWidth();
                    int picheight=getbitmap.getHeight();
                    // Scales to screen width and keeps the aspect ratio. For example, a 4000×3000
                    // photo on a 1080-pixel-wide screen gives a height of 3000×1080/4000 = 810, so
                    // the shown bitmap is 1080×810.
                    picheight=picheight*screenWid/picwidth;
                    picwidth=screenWid;
                    Bitmap bmapscale=Bitmap.createScaledBitmap(getbitmap,picwidth,picheight,true);
                    userphotoname=caramefileNmae;
                    userphotoshow.setImageBitmap(bmapscale);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a socket with a 3-second connect timeout and sends one SysData request with search
     * flag "61". Its list holds the new photo name and the user guid. The method returns true once
     * a reply object has been read, and false on any exception.
     */
    private boolean saveUserPhoto() {
        try {
            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress(hostname, port);
            client.connect(isa, 3000);
            OutputStream outputStream = client.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            InputStream inputStream = client.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(inputStream);

            SysData bkSysData = new SysData();
            bkSysData.setUnitflag("unit1");
            bkSysData.setSearchflag("61");

            List<Object> objectList = new ArrayList<Object>();
            // Keeps the text from the first "/" onward and then from the first "." onward, and
            // prefixes the user guid. For example, "/sdcard/OCR/image/a.jpg" becomes ".jpg" and
            // then "<userguid>.jpg".
            userphotoname=userphotoname.substring(userphotoname.indexOf("/"),userphotoname.length());
            userphotoname=userphotoname.substring(userphotoname.indexOf("."),userphotoname.length());
            userphotoname=userguid+userphotoname;
            objectList.add(userphotoname);
            objectList.add(userguid);

            bkSysData.setCondationlist(objectList);

            oos.writeObject(bkSysData);

            // Blocks until the server answers. The reply's result code is read, but the return
            // value does not depend on it.
            SysData sysDataFromS = (SysData) ois.readObject();
            int bkresult = sysDataFromS.getBkresult();

            oos.flush();
            oos.close();
            outputStream.flush();
            outputStream.close();
            ois.close();
            inputStream.close();
            client.close();
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    //通过socket传送图片
    private boolean realUpPict(String ip, int port, String filePath) {
        // Runs a simple handshake before sending raw bytes. It sends the name, waits for a reply
        // of up to 1024 bytes, sends "userphoto/", then waits for a second reply. The server must
        // answer each write, or the reads block. A closed stream makes read return -1, and the
        // first String constructor then throws, which ends in false.
        try {
            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress(ip, port);
            client.connect(isa, 3000);
            OutputStream outToServer = client.getOutputStream();
            InputStream inFromserver=client.getInputStream();

            File file = new File(filePath);
            outToServer.write(userphotoname.getBytes());
            byte[] datapnoto=new byte[1024];
            int readlen=inFromserver.read(datapnoto);
            String strpath=new String(datapnoto,0,readlen);
            outToServer.write("userphoto/".getBytes());
            byte[] datapath=new byte[1024];
            inFromserver.read(datapath);
            String pathpic=new String(datapath);

            int len=0;
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            // Copies the file in 1024-byte chunks, writing only the bytes each read returns. The
            // end of the upload is marked only by closing the stream.
            while ((len = fis.read(buffer)) != -1) {
                outToServer.write(buffer,0,len);
            }
            outToServer.flush();

            fis.close();
            outToServer.flush();
            outToServer.close();
            inFromserver.close();
            client.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
