/*
 * Fills a RecyclerView with one row per AppInfo. onCreateViewHolder inflates the item layout into
 * a Holder that finds the icon and name views once, and onBindViewHolder fills them from the list
 * entry at that position. It also sets a click handler that opens the entry's link through an
 * ACTION_VIEW intent. updateList keeps the new list by reference and redraws every row.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import connect.app.candyselfiecamera.R;

import java.util.ArrayList;

import loader.ImageLoader;
import model.AppInfo;
import options.ImageOptions;

/**
 * Grid of promoted apps, icon and name; a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {

    private final Context context;
    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder is never called with it.
     */
    private ArrayList<AppInfo> appList;

    public AppListAdapter(Context context, ArrayList<AppInfo> appList) {
        this.context = context;
        this.appList = appList;
    }

    public void updateList(ArrayList<AppInfo> list) {
        appList = list;
        // No per-item difference is computed, so every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.m_ad_item_applist, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppInfo app = appList.get(position);
        holder.name.setText(app.getAppName());
        ImageLoader.with(context).load(app.getIconUrl()).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(holder.icon);
        // A new listener is set on every bind, so a recycled row drops the handler of its earlier
        // app and opens the link of the app captured in "app".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink())));
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the link's URI; the message is shown
                    // and nothing else happens.
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList == null ? 0 : appList.size();
    }

    /**
     * Looks up the two views once per inflated row, so binding a recycled row needs no
     * findViewById.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_itemicon);
            name = itemView.findViewById(R.id.tv_itemname);
        }
    }
}
