/*
 * Renders the action bar under a topic: a like icon with a count, a favourite toggle with its
 * label, and a comment icon, each bound to a caller-supplied listener by setClickListener. setNum
 * stores the base like count and shows the unliked icon. addNum then shows the liked icon and,
 * when asked, displays num+1 without storing it. setNumStatus and collectTopic hold the like and
 * favourite flags that the getters return.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class Footer extends LinearLayout {

    /**
     * Index 1 is the like control, 2 the favourite and 3 the comment, matching the argument order
     * of setClickListener.
     */
    private ImageView imgView1, imgView2, imgView3;
    private TextView tvView1, tvView2, tvView3;

    private Context context;
    /**
     * Base like count set by setNum; addNum reads it but never changes it.
     */
    private int num;
    private boolean zanStatus = false;
    private boolean collectStatus = false ;
    private String topic_id ;

    public Footer(Context context) {
        this(context, null);
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.footer, null));
        initView();
    }

    private void initView() {
        imgView1 = (ImageView) findViewById(R.id.imageView_zan);
        imgView2 = (ImageView) findViewById(R.id.imageView2);
        imgView3 = (ImageView) findViewById(R.id.imageView3);
        tvView1 = (TextView) findViewById(R.id.textView1);
        tvView2 = (TextView) findViewById(R.id.textView2);
        tvView3 = (TextView) findViewById(R.id.textView3);
    }

    public void setClickListener(View.OnClickListener zan, View.OnClickListener collect, View.OnClickListener comment){
        imgView1.setOnClickListener(zan);
        imgView2.setOnClickListener(collect);
        imgView3.setOnClickListener(comment);
    }

    public void setNum(int num){
        // Example: setNum(5) then addNum(true) shows 赞6 while num stays 5, so a second
        // addNum(true) still shows 赞6.
        this.num = num;
        imgView1.setImageResource(R.drawable.icon_zan_0);
        tvView1.setText("赞"+num);
    }
    
    public void addNum(boolean add){
        if(add){
            tvView1.setText("赞"+(num+1));
        }
        // The liked icon is set even when add is false, and zanStatus is left alone, so
        // getZanStatus reflects only setNumStatus.
        imgView1.setImageResource(R.drawable.icon_zan);
        
    }
    
    public void setNumStatus( boolean  status){
        zanStatus = status;
        if(status){
            imgView1.setImageResource(R.drawable.icon_zan);
        }else{
            imgView1.setImageResource(R.drawable.icon_zan_0);
        }
    }
    
    public boolean getZanStatus(){
        return zanStatus;
    }

    public boolean getCollectStatus(){
        return collectStatus;
    }
    public void collectTopic (boolean is_follow){
    	// Stores the flag and updates icon and label together; getCollectStatus and
    	// getCollectState both read this field.
    	collectStatus = is_follow;
        if(is_follow){
            imgView2.setImageResource(R.drawable.icon_like);
            tvView2.setText("已收藏");
        }else{
            imgView2.setImageResource(R.drawable.icon_like_0);
            tvView2.setText("收藏");
        }
       
    }
    
    public boolean getCollectState(){
    	return collectStatus ;
    }

}
