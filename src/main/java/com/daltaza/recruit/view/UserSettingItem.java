/*
 * Compound row for the user centre that inflates a fixed layout into itself. It fills the icon,
 * label and new-message dot from XML attributes in the user_setting_item styleable. Afterwards
 * only the dot can be changed, through isNewShow.
 */
package com.daltaza.recruit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.recruit.R;

/**
 * 用户中心的设置条目：图标、名称、新消息小红点
 */
public class UserSettingItem extends RelativeLayout {

	private ImageView iv_usersetting_img;
	private TextView tv_usersetting_name;
	private ImageView iv_usersetting_new;

	public UserSettingItem(Context context) {
		this(context, null);
	}

	public UserSettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views as children. That is why the
		// findViewById calls below can find them.
		View.inflate(context, R.layout.user_setting_item, this);
		iv_usersetting_img = (ImageView) findViewById(R.id.iv_usersetting_img);
		tv_usersetting_name = (TextView) findViewById(R.id.tv_usersetting_name);
		iv_usersetting_new = (ImageView) findViewById(R.id.iv_usersetting_new);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.user_setting_item);
		// 0 means the attribute was not set, and in that case the layout's own image is kept.
		int img = a.getResourceId(R.styleable.user_setting_item_user_setting_item_img, 0);
		if (img != 0) {
			iv_usersetting_img.setImageResource(img);
		}
		// A missing name attribute gives null, which TextView shows as empty text.
		tv_usersetting_name.setText(a.getString(R.styleable.user_setting_item_user_setting_item_name));
		// The dot is hidden unless the XML sets the new-message attribute to true.
		isNewShow(a.getBoolean(R.styleable.user_setting_item_user_setting_item_newmsg, false));
		a.recycle();
	}

	/**
	 * 显示或隐藏新消息提示
	 */
	public void isNewShow(boolean isNew) {
		// INVISIBLE keeps the dot's space, so the other children do not move when it toggles.
		iv_usersetting_new.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
	}
}
