/*
 * Backs a grid of ProdctBean items where one item is picked at a time. getView fills each cell
 * from its bean and tints the cell whose position equals lastPosition. A tap records that position
 * and calls notifyDataSetChanged, so every visible cell is redrawn and the tint moves to the new
 * choice. Callers read presentId and content after the user taps.
 */
package cn.vellaza.com.scenemycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.ProdctBean;

// The gift grid: each cell shows a gift's picture, name and price; a tap selects that gift
// (presentId = its index, content = the count sent, one).
public class GridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProdctBean> list;
    public int presentId;
    public String content;
    /**
     * -1 matches no position, so no cell is tinted until the first tap.
     */
    public int lastPosition = -1;

    public GridViewAdapter(Context context, List<ProdctBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift, null);
        }
        ProdctBean bean = list.get(position);
        ((ImageView) convertView.findViewById(R.id.gift_image)).setImageResource(bean.getDrawableResId());
        ((TextView) convertView.findViewById(R.id.gift_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.gift_price)).setText(bean.getPrice() + " H币");
        // Set on every bind, since a recycled convertView could still carry the tint of another
        // position.
        convertView.setBackgroundColor(position == lastPosition ? 0xffffd6e5 : 0x00000000);
        // A new listener per bind captures this call's position, so a recycled view never reports
        // its old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastPosition = position;
                presentId = position;
                content = "1";
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
