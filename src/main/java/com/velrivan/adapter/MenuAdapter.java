/*
 * Shows a list of menu entries, each with an icon, a label and a divider. Disabled entries are
 * drawn with grey text and ignore clicks. Enabled entries report their icon resource id through
 * OnItemClickListener. The divider is hidden on the last row.
 */
package com.velrivan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrivan.R;
import com.velrivan.model3.FlaggedRecord;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;

    private Activity activity;

    private List<FlaggedRecord> items;

    public MenuAdapter(Activity context, OnItemClickListener listener, List<FlaggedRecord> items) {
        this.activity = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // items must not be null, because its size is read directly.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
        MenuViewHolder holder = (MenuViewHolder) vh;
        final FlaggedRecord item = items.get(pos);
        // The icon is both the image source and the value passed to onItemClick.
        Glide.with(activity)
                .load(item.getIconResId())
                .into(holder.icon);

        String label = item.getLabel();
        if (label != null) {
            holder.title.setText(label);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled entry is still bound and shown, but a tap on it does nothing.
                if (listener != null && item.isEnabled()) {
                    listener.onItemClick(item.getIconResId());
                }
            }
        });

        int color;
        if (item.isEnabled()) {
            // Enabled entries get white text and disabled ones get textGreyDisabled. Both are set
            // explicitly, so a recycled row never keeps the other state's colour.
            color = Color.WHITE;
        } else {
            color = ContextCompat.getColor(activity, R.color.textGreyDisabled);
        }
        holder.title.setTextColor(color);

        // Only the last row hides its divider. With 5 items, position 4 is INVISIBLE and positions
        // 0 to 3 are VISIBLE. INVISIBLE still keeps the divider's space, so row heights stay
        // equal.
        holder.divider.setVisibility((pos == (items.size() - 1)) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_data_item, parent, false));
    }

    /**
     * Menu Buttons ViewHolder Class
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        public ImageView icon;
        public TextView title;
        public View divider;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // The whole inflated row is the click target.
            this.rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Define Menu click Callbacks
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped entry's icon resource id, which serves as the entry's identifier.
         */
        void onItemClick(int itemIcon);
    }
}
