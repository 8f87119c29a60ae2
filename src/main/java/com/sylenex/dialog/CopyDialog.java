/*
 * Shows one button that copies the string given at construction to the clipboard and then closes
 * the dialog.
 */
package com.sylenex.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.sylenex.R;

public class CopyDialog extends Dialog implements android.view.View.OnClickListener {

    private String tag = "CopyDialog";
    private Context mContext = null;
    private Button b1;
    private String copyStrting;

    private CopyDialog cld;

    public CopyDialog(Context context, int theme,String _str){
        super(context, theme);
        // The layout must be set before InitView, because findViewById searches only the inflated
        // content.
        this.setContentView(R.layout.dialog_copy);
        mContext = context;
        copyStrting = _str;
        cld = this;

        InitView();
    }

    public void InitView(){
        b1 = (Button)findViewById(R.id.button1);
        b1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button1 :
                ClipboardManager copy = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // setText places the string as plain-text clipboard content, replacing what was
                // there.
                copy.setText(copyStrting);
                cld.dismiss();
                break;
        }
    }
}
