/*
 * Lists news items as rows with a thumbnail, title, formatted edit time and summary. The adapter
 * keeps its own copy of the items, and updateNews replaces that copy and redraws every row. The
 * host activity must implement OnNewsClickListener. A tap on a row passes the item's news id to
 * that listener.
 */
package com.velrivan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.mapping.DateTimeConverter;
import com.velrivan.R;
import com.velrivan.model.NewsItem;
import com.velrivan.media.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NewsAdapter";

    /**
     * The adapter's own list: the constructor and updateNews copy elements into it. Changing the
     * caller's list afterwards has no effect here.
     */
    private List<NewsItem> news = new ArrayList<>();

    private Activity activity;

    private OnNewsClickListener listener;

    public NewsAdapter(Activity activity, List<NewsItem> newsList) {
        this.activity = activity;
        if (newsList != null) {
            this.news.addAll(newsList);
        }

        try {
            // The host activity must implement OnNewsClickListener. If it does not, construction
            // fails with a ClassCastException whose message names the activity.
            this.listener = (OnNewsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must apply ItemClickListener");
        }
    }

    /**
     * newsItemList must not be null, since ArrayList.addAll throws on null. The whole list is
     * replaced and every row is redrawn, without item-level animation.
     */
    public void updateNews(List<NewsItem> newsItemList) {
        news.clear();
        news.addAll(newsItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int itemIndex) {
        // onCreateViewHolder only creates NewsViewHolder, so this check passes for every row this
        // adapter makes.
        if (vh instanceof NewsViewHolder) {
            final NewsItem item = news.get(itemIndex);
            NewsViewHolder holder = (NewsViewHolder) vh;
            String image = item.getTitleImage();
            String title = item.getTitle();
            String time = "";
            if (item.getEditTime() != null) {
                // A null edit time leaves the time empty. Otherwise it is formatted with
                // DateTimeConverter's pattern.
                time = new SimpleDateFormat(DateTimeConverter.dateTimePattern).format(item.getEditTime());
            }
            final long newsId = item.getNewsId();
            String desc = item.getSummary();

            // The image width is reset from the news_image_width dimension on every bind, so a
            // recycled row always starts from the same width.
            holder.image.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.news_image_width);
            if (image != null && !image.isEmpty()) {
                ImageLoader.setPlaceholder(ImageLoader.loadImageNoAnimation(activity, image), holder.image, R.drawable.placeholder)
                        .into(holder.image);
            } else {
                // Clearing the drawable keeps a recycled row from showing the previous item's
                // picture when this item has no image.
                holder.image.setImageDrawable(null);
            }

            // Null fields become empty text, so a recycled row never keeps an older item's text.
            holder.title.setText(title != null ? title : "");
            holder.time.setText(time != null ? time : "");
            holder.desc.setText(desc != null ? desc : "");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The news id was captured at bind time. A recycled holder gets a new
                        // listener with its own id on the next bind.
                        listener.onNewsClick(newsId);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_data, parent, false));
    }

    /**
     * Thumbnail ViewHolder Class
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View itemView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * News item ViewHolder Class
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView time;
        public TextView desc;
        public View itemView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    public interface OnNewsClickListener {
        void onNewsClick(long newsId);
    }
}
