/*
 * Binds each share-channel key in the list to one grid item, showing its label and icon. The text
 * colour and icon set follow the dialog style given to the constructor. Label and icon both come
 * from ShareResManager lookups keyed by the same string.
 */
package com.jd.yocial.baselib.widget.share;

import android.content.Context;
import android.graphics.Color;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.rv.adapter.CommonAdapter;
import com.jd.yocial.baselib.rv.adapter.ViewHolder;

import java.util.List;

public class ShareAdapter extends CommonAdapter<String> {
    private ShareKit.ShareDialogStyle style;

    public ShareAdapter(Context context, List<String> mDatas,ShareKit.ShareDialogStyle style) {
        super(context);
        this.style = style;
        this.mList = mDatas;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.lib_item_share_icon_layout;
    }

    @Override
    protected void convert(ViewHolder holder, String flavor, int position) {
        // LIGHT gets the grey label; every other style, null included, gets white text.
        if(style == ShareKit.ShareDialogStyle.LIGHT){
            holder.setTextColor(R.id.lib_item_share_tv_flavor, Color.parseColor("#A3A9B1"));
        }else {
            holder.setTextColor(R.id.lib_item_share_tv_flavor, Color.WHITE);
        }
        // flavor must be one of the channel keys ShareResManager registers, or both lookups miss.
        holder.setText(R.id.lib_item_share_tv_flavor, ShareResManager.getName(flavor));
        holder.setImageResource(R.id.lib_item_share_icon, ShareResManager.getIcon(flavor,style));
    }
}
