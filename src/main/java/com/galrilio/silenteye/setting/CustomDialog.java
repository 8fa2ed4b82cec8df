/*
 * Wraps AlertDialog.Builder around a custom layout: the constructor inflates it, hands it to the
 * builder and caches its icon, title, message and two text views that act as buttons. The setters
 * write into those cached views. The button taps forward to a standard
 * DialogInterface.OnClickListener along with the dialog that create() produced. Callers therefore
 * configure the builder first and then call create() or show(), so that the dialog field is filled
 * before any button can be tapped.
 */
package com.galrilio.silenteye.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilio.silenteye.R;

public class CustomDialog extends AlertDialog.Builder
{
    private Context context;
    /**
     * The inflated custom layout, created once in the constructor; every widget field below is
     * looked up inside it.
     */
    private View view;

    private ImageView icon;
    private TextView title;
    private TextView message;
    private TextView postivieBtn;
    private TextView negativeBtn;
    /**
     * Set only in create() and read by the button handlers at tap time, so it holds the dialog
     * built most recently and stays null until create() has run.
     */
    private AlertDialog dialog;

    public CustomDialog(Context context)
    {
        super(context);
        this.context = context;
        // Inflated with no parent and attachToRoot false, because the builder, not a view group,
        // hosts this view.
        view = LayoutInflater.from(this.context).inflate(R.layout.custom_dialog,null,false);
        setView(view);
        // Must follow the inflation because it reads from view; every setter in this class depends
        // on the fields it fills.
        findViews();

    }

    /**
     * Takes a String rather than the builder's CharSequence, so a String title goes to the
     * layout's text view instead of the dialog's own title area, and nothing is returned for
     * chaining.
     */
    public void setTitle(String s) {
        title.setVisibility(View.VISIBLE);
        title.setText(s);
    }

    public void setMessage(String _message) {
        message.setVisibility(View.VISIBLE);
        message.setText(_message);
    }

    private void findViews()
    {
        icon = view.findViewById(R.id.imageView);
        title = view.findViewById(R.id.textView);
        message = view.findViewById(R.id.textView2);
        postivieBtn = view.findViewById(R.id.textView4);
        negativeBtn = view.findViewById(R.id.textView3);
    }

    /**
     * The handler reads the dialog field when tapped, not when registered, so a button set before
     * create() still reports the built dialog. A null listener makes the tap do nothing, and the
     * handler never dismisses the dialog itself.
     */
    public void setPositiveBtn(String positiveBtnTxt, DialogInterface.OnClickListener listener) {
        postivieBtn.setVisibility(View.VISIBLE);
        postivieBtn.setText(positiveBtnTxt);
        postivieBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * Works like setPositiveBtn but reports BUTTON_NEGATIVE to the listener.
     */
    public void setNegativeBtn(String negativeBtnTxt, DialogInterface.OnClickListener listener) {
        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setText(negativeBtnTxt);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    @Override
    public AlertDialog create() {
        // Every dialog built by this builder gets the transparent background. The last one built
        // is the one the button listeners are handed.
        final AlertDialog alertDialog = super.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // makes the default window background transparent
        dialog = alertDialog;
        return alertDialog;
    }

    /**
     * Unlike the text setters, this leaves the icon's visibility unchanged.
     */
    public void setDialogIcon(int res)
    {
        icon.setImageResource(res);
    }

    public void setIconTint(int color)
    {
        icon.setColorFilter(color);
    }

    public void setPostivieBtnColor(int color)
    {
        postivieBtn.setTextColor(color);
    }

    public void setNegativeBtnColor(int color)
    {
        negativeBtn.setTextColor(color);
    }

}
