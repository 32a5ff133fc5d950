/*
 * Binds private-message beans to list rows. Each row shows the sender name, the formatted send
 * time and the HTML-rendered content, and its background marks whether the message is read.
 * setData replaces or extends the list and then asks the view to redraw. getView reuses rows
 * through a ViewHolder kept in the view tag. Tapping a row marks an unread message read on a
 * background thread, then opens the conversation screen for that sender.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.PersonalMessageActivity;
import cn.com.solletia.bbs.bean.MineMessageBean;
import cn.com.solletia.util.TimeTools;

import com.itotem.imageloader.core.DisplayImageOptions;
import com.itotem.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class MineMessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MineMessageBean> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Casts the application context to IApplication so the click handler can reach the shared
     * netLib.
     */
    public IApplication app() {
        return (IApplication) context.getApplicationContext();
    }

    public MineMessageAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Disc caching is on, and loading_img_bg is shown both for an empty URI and while an image
        // loads.
        options = new DisplayImageOptions.Builder().cacheOnDisc().showImageForEmptyUri(R.drawable.loading_img_bg)
                .showStubImage(R.drawable.loading_img_bg).build();
    }

    /**
     * With isClear true the adapter keeps the caller's list object itself. With false it appends
     * data to the list it already holds, so the first call should pass true.
     */
    public void setData(ArrayList<MineMessageBean> data, boolean isClear) {
        if (isClear) {
            list = data;
        } else {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first setData the list is null, and this reports zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed; getView reads the list directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its child views are looked up once. A recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mine_message_list_item, null);
            holder = new ViewHolder();
            holder.msg_itemLayout = (LinearLayout) convertView.findViewById(R.id.msg_item);
            holder.user_name = (TextView) convertView.findViewById(R.id.from_name);
            holder.send_time = (TextView) convertView.findViewById(R.id.msg_send_time);
            holder.content_value = (TextView) convertView.findViewById(R.id.msg_content);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        MineMessageBean item = list.get(position);
        holder.user_name.setText(item.getUser().getUname());
        // If formatting throws, the exception is printed and the time field keeps the text it
        // already had.
        try {
            holder.send_time.setText(TimeTools.getDateAndTime(item.getSend_time()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.content_value.setText(Html.fromHtml(item.getContent()));
        // A new listener is attached on each bind and captures this item's sender values. The
        // third argument is the honor level, which BtnClick stores as nickName and sends as the
        // nick_name extra.
        convertView.setOnClickListener(new BtnClick(item.getUser().getUid(), item.getUser().getUname(), item.getUser().getHonor_level(), item.isIs_read()));
        // Both branches set a background because a recycled row would otherwise keep the previous
        // item's colour.
        if (item.isIs_read()) {
            holder.msg_itemLayout.setBackgroundResource(R.color.white);
        } else {
            holder.msg_itemLayout.setBackgroundResource(R.color.app_bg_color);
        }
        return convertView;
    }

    /**
     * Holds one row's sender values and read flag.
     */
    class BtnClick implements View.OnClickListener {
        private String uid, uname, nickName;
        private boolean is_read;

        public BtnClick(String uid, String uname, String nick_name, boolean is_read) {
            this.uid = uid;
            this.uname = uname;
            this.is_read = is_read;
            this.nickName = nick_name;
        }

        @Override
        public void onClick(View v) {
            // The mark-read request runs off the UI thread, and nothing waits for it. A failure is
            // only printed, and the row's flag and colour stay as they are until the next setData.
            if (!is_read) {
                new Thread() {
                    public void run() {
                        try {
                            app().netLib.getDoReadLetter(uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            Intent intent = new Intent(context, PersonalMessageActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("uname", uname);
            intent.putExtra("nick_name", nickName);
            context.startActivity(intent);
        }
    }

    class ViewHolder {
        TextView user_name, send_time, content_value;
        LinearLayout msg_itemLayout;
    }

}
