/*
 * An image button used as a two-state toggle that shows one of two background drawables for its
 * check flag; each constructor starts it unchecked and clickable.
 */
package com.evtelin.yotaapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.evtelin.yotaapp.R;

public class UISwitch extends ImageButton {

    private Context context;
    /**
     * Writing this public field directly skips the background swap, so the image can disagree with
     * the state.
     */
    public boolean check;

    public UISwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setCheck(false);
        setClickable(true);

    }
    public UISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setCheck(false);
        setClickable(true);
    }
    public UISwitch(Context context) {
        super(context);

        this.context = context;
        setCheck(false);
        setClickable(true);
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Nothing in this class flips the state on click; callers do it, e.g. setCheck(!isCheck()).
     */
    public void setCheck(boolean check) {
        this.check = check;
        if (check) {
            setBackgroundResource(R.drawable.checkyes);
        } else {
            setBackgroundResource(R.drawable.checkno);
        }

    }
}
