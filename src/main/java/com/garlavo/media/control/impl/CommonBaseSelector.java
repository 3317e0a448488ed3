/*
 * Base for selectors that open a popup above themselves when their button is clicked, and that
 * mirror the popup's visibility in a checked state. The click listener shows the popup and sets
 * checked, and the popup's dismiss listener clears it; both notify an optional
 * SelectorChangeListener. The checked state drives the drawable state and is pushed to every
 * Checkable child, including children added later. Popup content comes from an XML layout, from a
 * view, or lazily from createContent, which subclasses override. A change of orientation dismisses
 * any open popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public abstract class CommonBaseSelector extends LinearLayout implements VideoController.Selector, Checkable {
    /**
     * Extra drawable state merged in while checked, so a background with a checked selector
     * changes while the popup is open.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private int buttonId;
    private View button;

    private int popupWidth;
    private PopupWindow popup;
    private View popupContent;
    private int popupContentLayoutId;

    private SelectorChangeListener selectorListener;

    private boolean checked;

    /**
     * Last seen Configuration orientation; it starts at 0 and is first set in init without any
     * notification.
     */
    private int orientation;

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks checked and notifies only when showPopup actually showed content.
            if (showPopup(popup)) {
                setChecked(true);
                if (selectorListener != null) {
                    selectorListener.onSelectorShown(CommonBaseSelector.this);
                }
            }
        }
    };

    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setChecked(false);
            if (selectorListener != null) {
                selectorListener.onSelectorHidden(CommonBaseSelector.this);
            }
        }
    };


    public CommonBaseSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When m_buttonId names a child, that child also gets the click listener; if no such child
        // exists, this view is kept as the button.
        if(buttonId != -1){
            button = findViewById(buttonId);
            if(button == null){
                button = this;
            }
            button.setOnClickListener(clickListener);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The popup must exist before readAttributes, which may set its animation, background and
        // content.
        popup = createPopup(context, dismissListener);
        buttonId = -1;
        popupWidth = -1;
        // The whole view acts as the button unless onFinishInflate finds a child named by
        // m_buttonId.
        button = this;
        readAttributes(context, attrs);
        button.setOnClickListener(clickListener);

        int orientation = getResources().getConfiguration().orientation;
        // Passing true records the starting orientation without calling onOrientationChanged.
        updateOrientation(orientation, true);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonBaseSelector, 0, 0);
            buttonId = a.getResourceId(R.styleable.M_CommonBaseSelector_m_buttonId, buttonId);
            // getDimensionPixelSize keeps -1 when the attribute is absent, and showPopup then uses
            // this view's width.
            popupWidth = a.getDimensionPixelSize(R.styleable.M_CommonBaseSelector_m_popupWindowWidth, popupWidth);

            int animId = a.getResourceId(R.styleable.M_CommonBaseSelector_m_popupAnimationStyle, -1);
            if(animId != -1){
                setPopupAnimationStyle(animId);
            }
            Drawable background = a.getDrawable(R.styleable.M_CommonBaseSelector_m_popupBackground);
            if(background != null){
                setPopupBackground(background);
            }
            int contentId = a.getResourceId(R.styleable.M_CommonBaseSelector_m_popupContentLayout, -1);
            if(contentId != -1){
                setPopupContent(contentId);
            }
            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added after a setChecked call still take the current checked state; the other
        // addView variants end in this overload.
        syncChildChecked(child);
        super.addView(child, index, params);
    }

    private void syncChildChecked(View child) throws IllegalStateException {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation, false);
    }

    private void updateOrientation(int orientation, boolean init) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            if(!init) {
                onOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    protected void onOrientationChanged(boolean landscape) {
        // An open popup is dismissed, because its position and width were computed at show time
        // from the old layout.
        dismissPopup();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // refreshDrawableState makes onCreateDrawableState run again, which adds or drops the
            // checked state.
            refreshDrawableState();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(SelectorChangeListener listener) {
        selectorListener = listener;
    }

    public View getButton(){
        return button;
    }

    public void setPopupContent(int layoutId){
        // Setting the same id again is skipped, and id 0 clears the content; since the field
        // starts at 0, a first call with 0 does nothing.
        if(popupContentLayoutId != layoutId) {
            popupContentLayoutId = layoutId;
            if(layoutId != 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflating with no parent means the layout root's own layout params are not
                // applied.
                View popupContent = inflater.inflate(layoutId, null);
                setPopupContentView(popupContent);
            }else{
                setPopupContentView(null);
            }
        }
    }

    public void setPopupAnimationStyle(int styleId){
        popup.setAnimationStyle(styleId);
    }

    public void setPopupBackground(Drawable background){
        popup.setBackgroundDrawable(background);
    }

    public void setPopupContent(View popupContent) {
        if(this.popupContent != popupContent) {
            // Resetting the layout id lets a later setPopupContent(int) with the earlier id
            // inflate again instead of being skipped.
            popupContentLayoutId = 0;
            setPopupContentView(popupContent);
        }
    }

    public View getPopupContent(){
        return popupContent;
    }

    protected void setPopupContentView(View popupContent){
        this.popupContent = popupContent;
        popup.setContentView(popupContent);
    }

    protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener dismissListener) {
        PopupWindow popup = new PopupWindow(context);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // However the popup closes, dismissListener runs and unchecks the selector.
        popup.setFocusable(true);
        popup.setOnDismissListener(dismissListener);
        return popup;
    }

    protected boolean showPopup(PopupWindow popup) {
        View content = popupContent;
        if(content == null) {
            // Content is built lazily only when none is set; if createContent returns null, the
            // popup stays hidden and this returns false.
            content = createContent();
            if (content != null) {
                setPopupContentView(content);
            }
        }

        if (content == null) {
            return false;
        } else {
            // A positive m_popupWindowWidth wins; otherwise the popup matches this view's current
            // width.
            int width = popupWidth > 0 ? popupWidth : getWidth();
            popup.setWidth(width);

            int[] pos = new int[2];
            getLocationOnScreen(pos);

            // anchor the popup's bottom edge to the top of this view
            int x = pos[0];
            // With BOTTOM gravity, y is an offset up from the bottom: a root 1920 px tall with
            // this view's top at 1700 px gives y = 220, so the popup ends where the view starts.
            int y = getRootView().getHeight() - pos[1];

            popup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y);
            return true;
        }
    }

    protected void dismissPopup(){
        if(popup.isShowing()){
            popup.dismiss();
        }
    }

    /**
     * The default supplies no content, so a selector without content set never opens.
     */
    protected View createContent(){
        return null;
    }

}
