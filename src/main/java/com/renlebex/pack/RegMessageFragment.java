/*
 * Shows a profile form, fills it from the server record for the user keyed by the second ulist
 * entry, and checks each entry before sending it on. onCreateView inflates the layout,
 * createMyControl reads the hostname, port, ulist and autotype arguments and prefills the fields,
 * and myEvent then wires the listeners, so the arguments must be set before the fragment is shown.
 * The submit label rebuilds ulist from its first two entries and checks each field in a fixed
 * order. When the photo marker reads 已上传, it hands the list to CardUpload and opens MainActivity
 * on success. The address and photo labels start other activities, and onActivityResult writes
 * their replies back into those labels.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yatransportandroidclient.MainActivity;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.RegCardUploadActivity;
import com.landerex.pack.CardUpload;
import com.landerex.pack.CheckIsNum;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.MyLocalGridActivity;
import com.landerex.pack.SensitivControl;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */

@SuppressLint("NewApi")
public class RegMessageFragment extends Fragment {
    /**
     * Server host and port come from the fragment arguments, and every profile lookup,
     * sensitive-word check and upload call receives them.
     */
    private String hostname;
    private int port;
    /**
     * Read from the arguments only to be passed through unchanged to the upload activity.
     */
    private int autotype;
    /**
     * Argument list whose first two entries survive every submit; index 1 is the key given to the
     * profile lookup.
     */
    private ArrayList<String> ulist;
    private EditText reg_infounitnamexx;//信息部名称
    private EditText regrealnamexx;//真实姓名
    private TextView regucardxx;//身份证照片
    private EditText regcardnumberxx;//身份证号码
    private TextView regrealaddressxx;//常驻地址
    private EditText regaddressdetailxx;//地址详信
    private TextView regcard_textxx;//已上传文本标识
    private TextView uregtitlecomxx;
    private TextView uregtitlebackxx;
    private List<String> ucardpictpath=null;
    /**
     * Takes no arguments; everything the fragment needs is read from getArguments in
     * createMyControl.
     */
    public RegMessageFragment() {
        // Required empty public constructor
    }


    /**
     * createMyControl must run before myEvent, because the listeners use the views it looks up and
     * the values it reads from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_reg_message, container, false);
        // With only penaltyLog set, detected disk reads, disk writes and network access on this
        // thread are written to the log and are not stopped.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        createMyControl(view);
        myEvent();
        myMessage("提示","请先完善个人信息");
        return view;
    }
    private  void createMyControl(View view){
        // The arguments bundle must be present and ulist must hold at least two entries, or the
        // reads below throw before any view is set up.
        Bundle bundle=getArguments();
        hostname= bundle.getString("hostname");
        port=bundle.getInt("port");
        ulist=bundle.getStringArrayList("ulist");
        autotype=bundle.getInt("autotype");
        uregtitlecomxx=(TextView)view.findViewById(R.id.uregtitlecomxx);
        regrealnamexx=(EditText)view.findViewById(R.id.regrealnamexx);
        regucardxx=(TextView)view.findViewById(R.id.regucardxx);
        regcardnumberxx=(EditText)view.findViewById(R.id.regcardnumberxx);
        regrealaddressxx=(TextView)view.findViewById(R.id.regrealaddressxx);
        regaddressdetailxx=(EditText)view.findViewById(R.id.regaddressdetailxx);
        regcard_textxx=(TextView)view.findViewById(R.id.regcard_textxx);
        reg_infounitnamexx=(EditText)view.findViewById(R.id.reg_infounitnamexx);
        uregtitlebackxx=(TextView)view.findViewById(R.id.uregtitlebackxx);
        // The returned list is read by position: 3 fills the real name, 4 the ID number, 19 the
        // chosen address, 20 the info unit name and 21 the address detail, so it must hold at
        // least 22 entries; null entries leave the field blank.
        List<Object> tempobj=new MessagePartInfoManage().getUserInfoByUserguid(hostname,port,ulist.get(1).toString());
        if(tempobj.get(3)!=null){
            regrealnamexx.setText(tempobj.get(3).toString());
        }
        if(tempobj.get(4)!=null){
            regcardnumberxx.setText(tempobj.get(4).toString());
        }
        if(tempobj.get(19)!=null){
            regrealaddressxx.setText(tempobj.get(19).toString());
        }
        if(tempobj.get(20)!=null){
            reg_infounitnamexx.setText(tempobj.get(20).toString());
        }
        if(tempobj.get(21)!=null){
            regaddressdetailxx.setText(tempobj.get(21).toString());
        }
        // Index 10 counts as an uploaded photo only when it is non-null and non-empty, and the
        // label text set here is what submit compares against later.
        if(tempobj.get(10)!=null&&(!tempobj.get(10).toString().equals(""))){
            regcard_textxx.setText("已上传");
        }
    }
    private void myEvent(){
        uregtitlecomxx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Submit acts only on ACTION_UP; other actions fall through to return true, so the
                // view keeps receiving the rest of the gesture.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    //每次提交都从传入的用户名和用户guid重新追加
                    ulist=new ArrayList<String>(ulist.subList(0,2));
                    // One instance checks the name, detail address and info unit name; any result
                    // above zero from ProsessMark rejects that text.
                    SensitivControl sensitivControl=new SensitivControl();
                    if(regrealnamexx.getText().toString().equals("")){
                        myMessage("提示信息","请录入用户姓名");
                        // Returning false on a failed check means the view does not consume the
                        // touch. Entries already appended to ulist during this pass stay in it
                        // until the next submit starts the list again.
                        return false;
                    }else{
                        int iflag1=sensitivControl.ProsessMark(regrealnamexx.getText().toString(),hostname,port);
                        if(iflag1>0){myMessage("提示信息","用户姓名不合法");return false;}
                        else { ulist.add(regrealnamexx.getText().toString()); }
                    }
                    if(regcardnumberxx.getText().toString().equals("")){
                        myMessage("提示信息","请录入身份证号");
                        return false;
                    }else{
                        // An isLegal result of 0 rejects the ID number, and any other value
                        // accepts it.
                        int s=new CheckIsNum().isLegal(regcardnumberxx.getText().toString());
                        if(s==0){
                            myMessage("提示信息","身份证号码不合法");return false;
                        }else{
                            ulist.add(regcardnumberxx.getText().toString());
                        }
                    }
                    // This label is filled only by the place picker's reply or the prefill, so an
                    // empty label means no place has been chosen yet.
                    if(regrealaddressxx.getText().toString().equals("")){
                        myMessage("提示信息","请选择用户地址");
                        return false;
                    }else{ ulist.add(regrealaddressxx.getText().toString()); }
                    // The detail address is optional; an empty string still takes its slot, so a
                    // full pass with two inherited entries always ends with seven entries and the
                    // info unit name last.
                    if(regaddressdetailxx.getText().toString().equals("")){ ulist.add("");
                    }else{
                        int iflag2=sensitivControl.ProsessMark(regaddressdetailxx.getText().toString(),hostname,port);
                        if(iflag2>0){myMessage("提示信息","详细地址存在不合法信息");return false;}
                        else { ulist.add(regaddressdetailxx.getText().toString()); }
                    }
                    if(reg_infounitnamexx.getText().toString().equals("")){
                        myMessage("提示信息","请录入信息部名称");
                        return false;
                    }else{
                        int iflag3=sensitivControl.ProsessMark(reg_infounitnamexx.getText().toString(),hostname,port);
                        if(iflag3>0){myMessage("提示信息","信息部名称存在不合法信息");return false;
                        }else{ ulist.add(reg_infounitnamexx.getText().toString()); }
                    }
                    // The photo marker is tested only after every field has been checked and
                    // appended, and it must equal the exact label text set in createMyControl or
                    // returned by the upload activity.
                    if(regcard_textxx.getText().toString().equals("已上传")){
                        CardUpload cardUpload=new CardUpload();
                        Log.d("userlist",ulist.toString());
                        // upSendRegUserFlag receives ulist exactly as built above: the first two
                        // entries passed in through the arguments, followed by the real name, ID number,
                        // chosen address, detail address (or an empty string) and info unit name,
                        // in that order. Changing the order of the checks changes the order of
                        // these entries.
                        int iflag4=cardUpload.upSendRegUserFlag(ulist,hostname,port);
                        // A positive result from upSendRegUserFlag counts as success and opens
                        // MainActivity; zero or less shows the failure dialog and leaves the form
                        // as it is.
                        if(iflag4>0){
                            Intent intent=new Intent(getContext(),MainActivity.class);
                            startActivity(intent);
                        }else{
                            myMessage("提示信息","用户信息修改失败");return false;
                        }
                    }else{
                        myMessage("提示信息","请上传身份证照片");return false;
                    }
                }
                // Reached after a successful submit or for any action other than ACTION_UP.
                return true;
            }
        });
        // Runs the same checks as submit, in the same order, but appends nothing to ulist, then
        // opens the upload activity with the current values; request code 12 ties its reply to the
        // second branch of onActivityResult.
        regucardxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensitivControl sensitivControl=new SensitivControl();
                if(regrealnamexx.getText().toString().equals("")){
                    myMessage("提示信息","请录入用户姓名");
                    return;
                }else{
                    int iflag1=sensitivControl.ProsessMark(regrealnamexx.getText().toString(),hostname,port);
                    if(iflag1>0){myMessage("提示信息","用户姓名不合法");return;}
                }
                if(regcardnumberxx.getText().toString().equals("")){
                    myMessage("提示信息","请录入身份证号");
                    return;
                }else{
                    int s=new CheckIsNum().isLegal(regcardnumberxx.getText().toString());
                    if(s==0){
                        myMessage("提示信息","身份证号码不合法");return;
                    }
                }
                if(regrealaddressxx.getText().toString().equals("")){
                    myMessage("提示信息","请选择用户地址");
                    return;
                }
                // An empty detail address is allowed and skips the sensitive-word check.
                if(regaddressdetailxx.getText().toString().equals("")){
                }else{
                    int iflag2=sensitivControl.ProsessMark(regaddressdetailxx.getText().toString(),hostname,port);
                    if(iflag2>0){myMessage("提示信息","详细地址存在不合法信息");return;}
                }
                if(reg_infounitnamexx.getText().toString().equals("")){
                    myMessage("提示信息","请录入信息部名称");
                    return;
                }else{
                    int iflag3=sensitivControl.ProsessMark(reg_infounitnamexx.getText().toString(),hostname,port);
                    if(iflag3>0){myMessage("提示信息","信息部名称存在不合法信息");return;}
                }
                Intent intent=new Intent(getContext(),RegCardUploadActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("hostname",hostname);
                bundle.putInt("port",port);
                // ulist goes out as it stands, including any entries appended by an earlier
                // submit.
                bundle.putStringArrayList("ulist",ulist);
                bundle.putString("realname",regrealnamexx.getText().toString());
                bundle.putInt("autotype",autotype);
                // The ID number and both address values are trimmed before they are sent, while
                // the real name is sent as typed.
                bundle.putString("regcardnumberxx",regcardnumberxx.getText().toString().trim());
                bundle.putString("regrealaddressxx",regrealaddressxx.getText().toString().trim());
                bundle.putString("regaddressdetailxx",regaddressdetailxx.getText().toString().trim());
                intent.putExtras(bundle);
                startActivityForResult(intent,12);
            }
        });
        // Opens the same upload activity as the photo label. Unlike that handler, this one does
        // not run isLegal on the ID number, and it appends the info unit name to ulist before
        // passing the list on.
        regcard_textxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensitivControl sensitivControl=new SensitivControl();
                if(regrealnamexx.getText().toString().equals("")){
                    myMessage("提示信息","请录入用户姓名");
                    return;
                }else{
                    int iflag1=sensitivControl.ProsessMark(regrealnamexx.getText().toString(),hostname,port);
                    if(iflag1>0){myMessage("提示信息","用户姓名不合法");return;}
                }
                if(regcardnumberxx.getText().toString().equals("")){
                    myMessage("提示信息","请录入身份证号");
                    return;
                }
                if(regrealaddressxx.getText().toString().equals("")){
                    myMessage("提示信息","请选择用户地址");
                    return;
                }
                // As in the other handlers, an empty detail address passes without a check.
                if(regaddressdetailxx.getText().toString().equals("")){
                }else{
                    int iflag2=sensitivControl.ProsessMark(regaddressdetailxx.getText().toString(),hostname,port);
                    if(iflag2>0){myMessage("提示信息","详细地址存在不合法信息");return;}
                }
                if(reg_infounitnamexx.getText().toString().equals("")){
                    myMessage("提示信息","请录入信息部名称");
                    return;
                }else{
                    int iflag3=sensitivControl.ProsessMark(reg_infounitnamexx.getText().toString(),hostname,port);
                    if(iflag3>0){myMessage("提示信息","信息部名称存在不合法信息");return;
                    }else{ ulist.add(reg_infounitnamexx.getText().toString()); }
                }
                Intent intent=new Intent(getContext(),RegCardUploadActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("hostname",hostname);
                bundle.putInt("port",port);
                bundle.putStringArrayList("ulist",ulist);
                bundle.putString("realname",regrealnamexx.getText().toString());
                bundle.putInt("autotype",autotype);
                bundle.putString("regcardnumberxx",regcardnumberxx.getText().toString().trim());
                bundle.putString("regrealaddressxx",regrealaddressxx.getText().toString().trim());
                bundle.putString("regaddressdetailxx",regaddressdetailxx.getText().toString().trim());
                intent.putExtras(bundle);
                startActivityForResult(intent,12);
            }
        });
        regrealaddressxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place picker with localselflag set to 1; request code 1 pairs with the
                // branch in onActivityResult that accepts result code 2.
                Intent intent=new Intent(getContext(),MyLocalGridActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("hostname",hostname);
                bundle.putInt("port",port);
                bundle.putInt("localselflag",1);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Each reply is matched by both codes: a picker reply needs request 1 with result 2, an
        // upload reply needs request 12 with result 7, and any other pair leaves the labels
        // unchanged.
        if(resultCode==2&&requestCode==1){
            // With result code 2 the returned intent must carry localstr, because toString is
            // called on it directly.
            String plateName=data.getStringExtra("localstr").toString();
            regrealaddressxx.setText(plateName);
        }
        if(requestCode==12&&resultCode==7){
            // The upload activity's upflag text replaces the marker label, and submit proceeds
            // only when that text equals 已上传.
            String flg=data.getStringExtra("upflag");
            regcard_textxx.setText(flg);
        }
    }
    /**
     * Each validation failure in the listeners reports through this dialog and then stops; the
     * button's handler is empty, so pressing it only closes the dialog.
     */
    private void myMessage(String title,String message){
        new AlertDialog.Builder(getContext()).setTitle(title)
                .setMessage(message)
                .setNegativeButton("确  定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    } })
                .show();
    }

}
