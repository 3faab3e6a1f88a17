/*
 * Shows one home-screen function entry as a horizontal row with an icon, a name and a description,
 * taken from XML attributes and changeable later through the setters. The constructor inflates the
 * row layout into the view itself, finds the three children and then applies the attributes. That
 * order matters because the attributes are written into those children. The row's height is fixed
 * at 76 dp whatever its content.
 */
package com.jb.networkelf.homex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkelf.R;

import unnamed.DisplayUtil;

/**
 * 首页图标样式
 */

public class FunctionItemView extends LinearLayout {

    private Context context;

    private ImageView iconView;
    private TextView nameView;
    private TextView desView;

    /**
     * The only constructor takes an AttributeSet, so the view is built from layout XML.
     */
    public FunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(this.context, R.layout.view_index_function_item, this);

        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#FFFAFAFA"));
        initViews();
        applyAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures the children first. The width then comes from the parent's spec,
        // and the height is forced to 76 dp converted to pixels.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, DisplayUtil.dpToPx(76));
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FunctionItemView);
        // Attribute indexes 0, 1 and 2 follow the styleable's order. A missing icon falls back to
        // the launcher icon, and a missing or empty name or description keeps the layout's own
        // text.
        int iconResId = typedArray.getResourceId(0, R.mipmap.ic_launcher);
        iconView.setImageResource(iconResId);
        String tipName = typedArray.getString(1);
        if (!TextUtils.isEmpty(tipName)) {
            nameView.setText(tipName);
        }
        String tipDes = typedArray.getString(2);
        if (!TextUtils.isEmpty(tipDes)) {
            desView.setText(tipDes);
        }
        typedArray.recycle();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.iv_item_new1);
        nameView = (TextView) findViewById(R.id.tv_item_new1);
        desView = (TextView) findViewById(R.id.tv_item_new2);
    }

    public void setFunctionIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setFunctionName(CharSequence text) {
        nameView.setText(text);
    }

    public void setFunctionDes(CharSequence text) {
        desView.setText(text);
    }
}
