/*
 * Builds two modal dialogs and reports the user's choice through small callback interfaces. show
 * offers a text field with confirm and cancel buttons and calls CallBack.Back only on confirm.
 * showCity inflates a list of city rows and pre-checks the row whose city_id matches
 * IApplication.cityId. A tap on a row checks it, passes its CityListInfoBean to CityCallBack.Back
 * and dismisses the dialog. The item field carries the pre-checked row from the loop to the click
 * handlers, and as instance state it survives across calls to showCity.
 */
package cn.com.solletia.bbs.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.CityListBean;
import cn.com.solletia.bbs.bean.CityListInfoBean;

public class DlgView {

    /**
     * Row checked when the city dialog opened. It is assigned only inside showCity's loop, and the
     * click handler unchecks it before checking the tapped row.
     */
    private CityItem item;

    public void show(Context ctx, final CallBack callBack) {
        // The negative button has a null listener, so cancel only dismisses the dialog and never
        // calls back.
        new AlertDialog.Builder(ctx).setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info).setView(new EditText(ctx)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.Back();
            }
        }).setNegativeButton("取消", null).show();
    }

    public void showCity(Context ctx, CityListBean citiesBean, final CityCallBack callBack) {
        // The dialog is shown before its content is replaced, so the later setContentView
        // overrides the builder's default layout instead of being overwritten when the dialog is
        // first created.
        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.show();

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_city_lay, null);
        Button cancel = (Button) view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout conLayout = (LinearLayout) view.findViewById(R.id.ll_cities);
        // One CityItem is added per bean in list; an empty list leaves a dialog with only the
        // cancel button, and a null list throws.
        for(final CityListInfoBean cityInfoBean :citiesBean.list){
            final CityItem tView = new CityItem(ctx);
            // Needs a non-null IApplication.cityId; a null city_id in a bean simply fails the
            // match.
            if(IApplication.cityId.equals(cityInfoBean.city_id)){
                tView.setImgChecked(true);
               item =  tView;
            }
            tView.setText(cityInfoBean.name);
            conLayout.addView(tView);
            tView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // item is null when no row matched the current city, and then only the tapped
                    // row gets checked.
                    if (item != null) {
                        item.setImgChecked(false);
                    }
                    tView.setImgChecked(true);
                    // The callback runs before the dialog is dismissed.
                    callBack.Back(cityInfoBean);
                    dialog.dismiss();
                }
            });
        }
            dialog.setContentView(view);
    }

    public interface CallBack {
        void Back();
    }
    public interface  CityCallBack{
        void Back(CityListInfoBean cityInfo);
    }

}
