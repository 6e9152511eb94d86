/*
 * Builds drawer list rows for a fixed array of DrawerItem. It inflates the layout given to the
 * constructor only when the list has no old row to recycle, then sets that row's icon and name
 * from the item at the position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import connect.app.candyselfiecamera.R;

import model.DrawerItem;

/**
 * Drawer rows from the given layout, each showing a DrawerItem's icon and name.
 */
public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {
    /**
     * Kept so getView can inflate the same row layout that the ArrayAdapter constructor was given.
     */
    private final int layoutResourceId;

    public DrawerItemAdapter(Context context, int layoutResourceId, DrawerItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has both child views, so only their contents are replaced.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        DrawerItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.imageViewIcon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.textViewName)).setText(item.name);
        return row;
    }
}
