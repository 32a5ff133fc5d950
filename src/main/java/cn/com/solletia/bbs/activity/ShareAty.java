/*
 * Shows the share targets in a grid. Tapping one stores its name and type in the ShareUtil
 * singleton, opens ShareContentAty and closes this screen. Tapping the cancel button or the
 * background frame also closes it. Grid positions index plList directly, so the adapter and the
 * click handler rely on the same list order.
 */
package cn.com.solletia.bbs.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.GridAdapter;
import cn.com.solletia.bbs.share.Platform;
import cn.com.solletia.util.ShareUtil;

import java.util.ArrayList;

public class ShareAty extends BaseActivity implements View.OnClickListener{
	private Button btn_cancel;
	private GridView gView;
	private ArrayList<Platform> plList;
	private GridAdapter mAdapter;
	@Override
	public void loadXml() {
		this.setContentView(R.layout.share_lay);
	} 
 
	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		// Must run before the adapter is built, because the adapter is created from plList.
		initData();
		btn_cancel = (Button)findViewById(R.id.button_cancel);
		findViewById(R.id.frame_bg).setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		gView = (GridView) findViewById(R.id.gridview1);
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new GridAdapter(mContext, plList);
		gView.setAdapter(mAdapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Platform platform = plList.get(position);
				Intent sIntent = new Intent(mContext, ShareContentAty.class);
				// Name and type travel through the ShareUtil singleton; the intent itself carries
				// no extras.
				ShareUtil.getIntance().setTitle(platform.getName());
				ShareUtil.getIntance().setType(platform.getType());
				startActivity(sIntent);
				// Finishing here removes this screen, so going back from the share content screen
				// does not return to it.
				finish();
			}
		});
	
	}

	 

	private void initData() { 
		plList = new ArrayList<Platform>();
		Platform plSina = new Platform(R.drawable.share_sinaweibo, "新浪微博");
		// The type strings identify the platform and are handed on through ShareUtil.setType.
		plSina.setType("sina");
		Platform plWechat = new Platform(R.drawable.share_wechat, "微信");
		plWechat.setType("wechat");
		Platform plWechatment = new Platform(R.drawable.share_wechatmoments, "微信朋友圈");
		plWechatment.setType("wechatment");
		plList.add(plSina);
		plList.add(plWechat);
		plList.add(plWechatment);
	}
	
	@Override
	public void setData() {
		
	}
 
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.button_cancel|| v.getId()==R.id.frame_bg){
			finish();
		}
	}
}
