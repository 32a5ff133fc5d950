/*
 * Previews a saved draft passed in the "obj" extra: its title heads a list of ImageTextBean items
 * read back from the draft's serialized file. readFile fills data_list from the file named by the
 * draft's path and name, and setListView hands the list to the adapter only when it is non-empty.
 * The delete button asks for confirmation, removes the draft's database row and its file, then
 * closes. The edit button reopens the same draft in AddTopicActivity and closes this screen.
 */
package cn.com.solletia.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.DraftsPreviewAdapter;
import cn.com.solletia.bbs.bean.DraftsBean;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.db.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱预览
 */
public class DraftsPreviewActivity extends BaseActivity {

    private DraftsBean bean ;
    private View headerView ;
    private ListView listview ;
    private DraftsPreviewAdapter adapter ;
    private Button delete_button ;
    private Button edit_button ;
    /**
     * Filled once by readFile from setData; items keep their file order.
     */
    private List<ImageTextBean> data_list = new ArrayList<ImageTextBean>() ;
    /**
     * Draft file built from the bean's path and name; deleteFile rebuilds the same location from
     * the bean.
     */
    private File file ;
    private TextView title ;
    private String path ;
    private String name ;

    @Override
    public void loadXml() {
        setContentView(R.layout.activity_drafts_preview);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        // Requires the "obj" extra; without it bean is null and the next line throws.
        bean = (DraftsBean)getIntent().getSerializableExtra("obj");
        path = bean.getPath();
        name = bean.getName();
        file = new File(path,name);
        System.out.println("path == " + path);
        System.out.println("name == " + name);
    }

    @Override
    public void init() {
        initListView();
        initButton();
    }

    private void initButton() {
        delete_button = (Button)findViewById(R.id.delete_btn);
        edit_button = (Button)findViewById(R.id.edit_btn);

        //删除草稿
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DraftsPreviewActivity.this); //先得到构造器
                builder.setTitle("删除"); //设置标题
                builder.setMessage("确定删除？"); //设置内容
                builder.setIcon(android.R.drawable.ic_dialog_info); //设置图标
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed first, so it goes even when the file is
                        // already missing; the screen closes in both cases.
                        deleteDrafts();
                        deleteFile(bean.getPath(),bean.getName());
                        finish();
                    }
                });
                builder.setNegativeButton("取消",  null);
                builder.show();
            }
        });
        //编辑草稿
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DraftsPreviewActivity.this,AddTopicActivity.class) ;
                // The same DraftsBean is handed to the editor, and this screen finishes, so going
                // back from the editor skips the preview.
                intent.putExtra("obj",bean) ;
                startActivity(intent);
                finish();
            }
        });
    }

    private void initListView() {
        listview = (ListView)findViewById(R.id.listview);
        headerView = View.inflate(this,R.layout.drafts_preview_header,null);
        title = (TextView)headerView.findViewById(R.id.title);
        // The title comes from the bean, not the file, so it shows even when reading fails.
        title.setText(bean.getTitle());
        listview.addHeaderView(headerView);
        adapter = new DraftsPreviewAdapter(this);
        listview.setAdapter(adapter);
    }

    @Override
    public void setData() {
        readFile(file);
        setListView();
    }

    //读取文件
    private void readFile(File file){
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            // The loop test stays true once the stream exists; reading stops when readObject
            // returns a null written into the stream or throws. At end of file that is an
            // EOFException, caught below, and items read before it are kept.
            for(int i = 0;null != in;i++){
                ImageTextBean bean = (ImageTextBean) in.readObject();
                if(bean == null){
                    break;
                }
                System.out.println(bean.getType());
                data_list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                // Closing the object stream also closes the file stream beneath it.
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                // The object stream could not read the file's header, so only the file is open.
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setListView(){
        // With no items the adapter gets no data and only the header shows.
        if(data_list.size()!= 0){
            adapter.setData(data_list);
        }
    }

    //删除草稿
    private void deleteDrafts(){
        // The row is identified by the draft's name.
        DBUtil.deleteDrafts(this,bean.getName());
    }

    //删除文件
    private void deleteFile(String path, String name)
    {
        File file = new File(path, name);
        // A missing file only produces a message; the caller still finishes afterward.
        if (file.exists())
        {
            file.delete();
        }else
        {
            IApplication.showMsg("没有找到该文件");
        }
    }
}
