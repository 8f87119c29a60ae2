/*
 * Lists local image folders so the user can choose which one to show. Row 0 is an "all images"
 * entry, and each later row maps to locallist shifted by one. Picking a new row broadcasts
 * ImgsActivity.ACTION_NAME and dismisses the dialog. The static msindex remembers the last chosen
 * row across dialog instances, so picking it again only closes the dialog.
 */
package com.sylenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.choicepicture.FileTraversal;
import com.sylenex.choicepicture.ImgFileListAdapter;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.choicepicture.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListDialog  extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener{

    private String tag = "ImageListDialog";
    private Context mContext = null;
    private ListView listView;
    private ImageListDialog ild = null;
    private Util util;
    private List<FileTraversal> locallist;
    private ImgFileListAdapter listAdapter;
    private FileTraversal mFileTraversal;
    private LinearLayout mLinearLayout = null;

    /**
     * Shared by every instance and starting at 0, so the "all images" row counts as chosen until
     * another is picked.
     */
    public static int msindex = 0;



    public ImageListDialog(Context context, int theme){
        super(context, theme);
        mContext = context;
        ild = this;
        this.setContentView(R.layout.dialog_imgfilelist);

        mLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout_cirlce_exit);
        mLinearLayout.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.listView_imglist);
        util = new Util(context);
        locallist = util.LocalImgFileList();
        List<HashMap<String,String>> listdata = new ArrayList<HashMap<String, String>>();
        // The first row is made up here: it shows the total from MyApplication.ImageNums, an empty
        // cover path and the "全部图片" label.
        HashMap<String,String> map_frist = new HashMap<String, String>();
        map_frist.put("filecount", MyApplication.ImageNums+"张");
        map_frist.put("imgpath","");
        map_frist.put("filename", "全部图片");
        listdata.add(map_frist);



        if(locallist != null){
            for(int i = 0; i < locallist.size(); i++){
                HashMap<String,String> map = new HashMap<String, String>();
                // The count label is the file count plus "张"; for example, 12 files give "12张".
                map.put("filecount", locallist.get(i).filecontent.size()+"张");
                // The first file serves as the folder's cover, so each folder must hold at least
                // one file for get(0) to succeed.
                map.put("imgpath", locallist.get(i).filecontent.get(0) == null ? null : locallist.get(i).filecontent.get(0));
                map.put("filename", locallist.get(i).filename);
                listdata.add(map);
            }
        }

        // msindex goes to the adapter so it can mark the current choice.
        listAdapter = new ImgFileListAdapter(context, listdata,msindex);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        getWindow().setWindowAnimations(R.style.dialogAnimat);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the current row sends no broadcast and leaves msindex unchanged.
        if(position == msindex){
            ild.dismiss();
        }else{
            if(position == 0){
                // The "all images" broadcast carries only the "from" extra; its bundle is empty
                // and has no "data" parcel.
                Intent intent = new Intent(ImgsActivity.ACTION_NAME);
                Bundle bundle = new Bundle();
                intent.putExtra("from", MyApplication.FormType);
                intent.putExtras(bundle);
                intent.setAction(ImgsActivity.ACTION_NAME);
                mContext.sendBroadcast(intent);
                ild.dismiss();
            }else{
                Intent intent = new Intent(ImgsActivity.ACTION_NAME);
                Bundle bundle = new Bundle();
                // Subtract one because of the synthetic first row; for example, row 3 maps to
                // locallist index 2.
                bundle.putParcelable("data", locallist.get(position - 1));
                FileTraversal file = locallist.get(position - 1);
                intent.putExtra("from", MyApplication.FormType);
                intent.putExtras(bundle);
                mContext.sendBroadcast(intent);
                ild.dismiss();
            }

            // Stored after the broadcast, so the next dialog opened treats this row as the current
            // one.
            msindex = position;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LinearLayout_cirlce_exit:
                ild.dismiss();
                break;
        }
    }
}
