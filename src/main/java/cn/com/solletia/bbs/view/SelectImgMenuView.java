/*
 * Bottom popup menu for choosing an image source, built once in the constructor from
 * select_img_pop_layout. Its camera, local picture, cancel and text items are public so the owning
 * Activity can attach its own click handlers; this class only builds, toggles and dismisses the
 * popup anchored to the given parent view. The text item can be shown or hidden for each use.
 */
package cn.com.solletia.bbs.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

/**
 * 提供选择照片资源的导航界面
 */
public class SelectImgMenuView {

	// TextView 相机 ：拍摄文件 ： 拍摄文字 : 取消
	public  TextView pop_camera, pop_local_pic, cancel, pop_txt;
	private PopupWindow mPopupWindow;

	private Activity context;
	private View parent;
	private View view;

	public static final int TAKE_PICTURE = 0x000001;
	public static final int LOCAL_PICTURE = 0x000002;
	private static final int SELECT_PIC = 0x000003;
	protected static final int EDIT_PIC = 0x000004;

	public SelectImgMenuView(Activity context, View parent) {
		this.context = context;
		this.parent = parent;
		initPopWindow();
	}

	public void showTxtItem() {
		pop_txt.setVisibility(View.VISIBLE);
	}

	public void hideTxtItem() {
		pop_txt.setVisibility(View.GONE);
	}

	private void initPopWindow() {
		view = View.inflate(context, R.layout.select_img_pop_layout, null);
		pop_camera = (TextView) view.findViewById(R.id.memo_pop_camera);
		pop_local_pic = (TextView) view.findViewById(R.id.memo_pop_local_pic);
		cancel = (TextView) view.findViewById(R.id.memo_pop_cancel);
		pop_txt = (TextView) view.findViewById(R.id.memo_pop_txt);

		// Full width, height fitted to the inflated content.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 点击外面让其消失
		mPopupWindow.setOutsideTouchable(true);
		// 设置布局显示动画
		mPopupWindow.setAnimationStyle(1);
		// PopupWindow的获取焦点
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
	}

	/**
	 * Works as a toggle: a call while the menu is visible closes it instead of opening it again.
	 */
	public void showSelectedMenu() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// Bottom plus horizontal-center gravity with zero offsets places the menu along the
			// bottom edge of the parent's window.
			mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Dismisses only when showing, so calling it on a closed menu does nothing.
	 */
	public void diMissSelectedMenu() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

}
