/*
 * Shows the user's saved drafts as a list and lets local drafts be deleted. setData supplies the
 * rows, and getView binds each MyDraftBean and attaches a DeleteLocalDraft listener that opens a
 * confirm dialog through showTwoDialog. Confirming deletes the draft from the FinalDb store and
 * from the in-memory list, then calls the DeleteItemRefreshCallBack before redrawing, so
 * setCallBack has to be called before any delete is confirmed.
 */
package cn.com.solletia.bbs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.MyDraftBean;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class DraftsListAdapter extends BaseAdapter{
	
	private FinalDb db;

	private Context context;
	
	private ArrayList<MyDraftBean> list;
	
	public DraftsListAdapter(Context context) {
		this.context = context;
		// The FinalDb opened here is the store that confirmed deletes are removed from.
		db = FinalDb.create(context);
	}

	/**
	 * A null argument is ignored, so the previous list stays on screen.
	 */
	public void setData(ArrayList<MyDraftBean> data){
		if(data != null){
			this.list = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		if(arg1 == null){
			holder = new ViewHolder();
			arg1 = View.inflate(context, R.layout.my_draft_list_item, null);
			holder.time = (TextView) arg1.findViewById(R.id.time);
			holder.title = (TextView) arg1.findViewById(R.id.title);
			holder.delete_btn = (TextView) arg1.findViewById(R.id.delete);
			arg1.setTag(holder);
		}else{
			holder = (ViewHolder) arg1.getTag();
		}
		final MyDraftBean bean = list.get(arg0);
		// A new listener is made on every bind so that it holds the bean for the current position,
		// not the bean the recycled view was first built for.
		holder.delete_btn.setOnClickListener(new DeleteLocalDraft(bean));
		// Drafts whose id contains "local" are kept on the device and get the category prefix, the
		// save time and a visible delete button. Other drafts come from the server: connected ones
		// show their category and time, and the rest show only their title and a fixed label.
		if(bean.getDraft_id().contains("local")){
			holder.title.setText("【"+bean.getCate_name()+"】"+bean.getTitle());
			holder.delete_btn.setVisibility(View.VISIBLE);
			holder.delete_btn.setClickable(true);
			holder.delete_btn.setBackgroundColor(context.getResources().getColor(R.color.bodyBgColor));
			try {
				holder.time.setText("最近保存："+TimeTools.getNewTimeString(context, bean.getCreate_time()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(bean.isConnected()){
				holder.title.setText("【"+bean.getCate_name()+"】"+bean.getTitle());
				try {
					holder.time.setText("最近保存："+TimeTools.getNewTimeString(context, bean.getCreate_time()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					holder.title.setText(bean.getTitle());
					holder.time.setText("电脑端草稿");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The delete button is hidden and made unclickable for every server draft, so only
			// local drafts can reach the confirm dialog.
			holder.delete_btn.setClickable(false);
			holder.delete_btn.setVisibility(View.GONE);
		}
		return arg1;
	}
	
    class ViewHolder{
    	TextView time,title,delete_btn;
    }
    
    private DeleteItemRefreshCallBack callBack;
    
    public void setCallBack(DeleteItemRefreshCallBack callBack) {
		this.callBack = callBack;
	}
    
    public interface DeleteItemRefreshCallBack{
    	void setCallBack();
    }
    
    class DeleteLocalDraft implements View.OnClickListener{
    	private MyDraftBean bean;
    	
		public DeleteLocalDraft(MyDraftBean item) {
			bean = item;
		}

		@Override
		public void onClick(View arg0) {
			showTwoDialog(bean);
		}
    }
    
    private void showTwoDialog(final MyDraftBean bean) {
		new AlertDialog.Builder(context).setTitle("标题").setMessage("确定要删除本草稿？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The draft id is the key given to deleteById. The same bean is then
						// removed from the list so that getCount has shrunk before
						// notifyDataSetChanged redraws.
						db.deleteById(MyDraftBean.class, bean.getDraft_id());
						list.remove(bean);
						callBack.setCallBack();
						notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}
}
