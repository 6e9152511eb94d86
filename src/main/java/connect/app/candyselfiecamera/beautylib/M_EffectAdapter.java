/*
 * Adapter for the effect and shape strips. It shows each M_FrameModel's drawable as a thumbnail
 * and makes the selection mark visible only on the row at selectedItem.
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import connect.app.candyselfiecamera.R;

import java.util.ArrayList;

/** Thumbnails of a list of M_FrameModel; the selected one is marked with a frame. */
public class M_EffectAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<M_FrameModel> list;
    /**
     * -1 marks no item, since no position equals it.
     */
    private int selectedItem = -1;

    public M_EffectAdapter(Context context, ArrayList<M_FrameModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedItem(int position) {
        // Nothing is redrawn here; the mark moves only after the adapter's views are requested
        // again, for example through notifyDataSetChanged.
        selectedItem = position;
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
        // Ids are positions, so M_HorizontalListView's item clicks report the index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.m_effect_adapter_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.effect_thumb)).setImageResource(list.get(position).getDrawableId());
        // INVISIBLE keeps the mark's space, so thumbnails do not shift when the selection moves.
        convertView.findViewById(R.id.effect_selected).setVisibility(position == selectedItem ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
