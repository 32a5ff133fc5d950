/*
 * A single text row for the memo editor that binds an EditText to one ImageTextBean given by
 * setData. Each edit is written back into the bean and reported to the listener. A delete key on
 * an empty row of type 1 removes that row through the adapter and rebuilds the list. The adapter,
 * bean and position stored by setData are what the key handler acts on.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.MemoListAdapter;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.util.PublicUtils;

public class MemoTextView extends LinearLayout {
	private View view;
	private EditText edit;
	private Context context;
	private OnTextChangeListener textChangeLstener;
	private ImageTextBean item;
	private MemoListAdapter adapter;
	private int position;
	protected boolean touch;
	
	public void setOnTextChangeListener(OnTextChangeListener l){
		this.textChangeLstener = l;
	}
	
	public MemoTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	
	// 初始化
	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.memo__image, null);
		addView(view);
		edit = (EditText) findViewById(R.id.memo_image_edit);
		edit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is cleared on each touch, and returning false lets the EditText still
				// handle the touch itself.
				edit.clearFocus();
				return false;
			}
		});
		
		//手机点击删除按钮时，当edit中没数据时可以删除
		edit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete on an empty type 1 row removes that row and rebuilds the list, on key down
				// only, since the key up follows. setData must run before any key event. Returning
				// false lets the key still reach the EditText.
				if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN &&
						item.getType()==1 && 
						PublicUtils.isEmpty(item.getContent())){
					adapter.removeIndex(position);
					adapter.resetViews();
					if(textChangeLstener != null){
						textChangeLstener.onTextDele(item);
					}
				}
				return false;
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// No bean is bound while setData clears the box, so that clear is not written
				// anywhere.
				if(item != null){
					item.setContent(s.toString());
					if(textChangeLstener != null){
						PublicUtils.log(s.toString());
						textChangeLstener.onTextChange(item);
					}
				}
			}
		});
	}

	public interface OnTextChangeListener{
		public abstract void onTextChange(ImageTextBean item);
		public abstract void onTextDele(ImageTextBean item);
	}

	public void setData(final ImageTextBean item,final MemoListAdapter adapter, int posion) {
		// Unbound first, so clearing the box does not write "" into the previous bean.
		this.item = null;
		this.edit.setText("");
		this.item = item;
		this.adapter = adapter;
		this.position = posion;
		// The content is parsed as HTML before it is shown, so markup in the bean becomes styled
		// text in the box.
		this.edit.setText(Html.fromHtml(item.getContent()));
		if(PublicUtils.isEmpty(item.getContent()) && (posion == (adapter.getCount()-1))){
		}
	}
	
	
}
