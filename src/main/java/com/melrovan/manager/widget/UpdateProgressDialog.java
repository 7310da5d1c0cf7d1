/*
 * Two-button dialog with a text body: cancel dismisses it, and confirm calls the ICallback set
 * through setCallBack, if any, without dismissing. The views are bound in onCreate, so the
 * listener setters, like setContent, work only once the dialog has been shown.
 */
package com.melrovan.manager.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melrovan.manager.R;

/**
 * Update dialog.
 */
public class UpdateProgressDialog extends Dialog implements
        View.OnClickListener {

    public interface ICallback {
         void update();
    }

    private TextView contentTextView;
    private TextView cancelBtn;
    private TextView doneBtn;

    private ICallback callBack;

    public  void setCallBack(ICallback callBack){
        this.callBack=callBack;
    }

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    public UpdateProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Touching outside the window cancels the dialog, so it can close without either button.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.updateprogressdialog);

        initView();

    }

    private void initView() {
        contentTextView = (TextView) findViewById(R.id.content_textView);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(this);
        doneBtn = (TextView) findViewById(R.id.ensure_button);
        doneBtn.setOnClickListener(this);
    }

    /**
     * contentTextView is only bound in onCreate, so call this after the dialog has been shown.
     */
    public void setContent(String content) {
        contentTextView.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ensure_button:
                // The dialog stays open after confirm; closing it is left to the callback.
                if(callBack!=null){
                    callBack.update();
                }
                break;
        }
    }

    /**
     * Replaces this dialog's own handler, so cancel no longer dismisses unless the new listener
     * does.
     */
    public void setCancelListener(View.OnClickListener onClickListener) {
        cancelBtn.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the handler that calls ICallback, so a callback set through setCallBack is no
     * longer used.
     */
    public void setConfirmListener(View.OnClickListener onClickListener) {
        doneBtn.setOnClickListener(onClickListener);
    }

}
