/*
 * Feeds a mixed list of BaseItem rows to a RecyclerView. Each item's getType picks both the row
 * layout in onCreateViewHolder and the branch in onBindViewHolder, so the two switches must agree
 * on holder and item classes. Video rows share one MediaController, which is re-anchored on each
 * bind and hidden on any scroll. A video row's playback position is saved when it leaves the
 * window and restored when it returns. Image and poster rows load pictures with Glide and report
 * the item's image resource id to the listener on click.
 */
package com.velrivan.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivan.R;
import com.velrivan.model3.BaseItem;
import com.velrivan.model3.ImageItem;
import com.velrivan.model3.ItemType;
import com.velrivan.model3.LabelItem;
import com.velrivan.model3.NumberedItem;
import com.velrivan.model3.TextItem;
import com.velrivan.listener.VideoControlListener;

import java.util.List;

/**
 * Home Screen Adapter
 **/
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Fragment fragment;
    VideoControlListener clickListener;
    /**
     * One controller is shared by every video row, so the row bound most recently owns the
     * on-screen controls.
     */
    MediaController controller;

    /**
     * The caller's list is kept by reference, so later changes to it are seen here. The adapter is
     * only told about them if the caller notifies it.
     */
    List<BaseItem> items;

    public HomeAdapter(@NonNull Fragment fragment, @NonNull List<BaseItem> items, VideoControlListener listener) {
        this.fragment = fragment;
        this.items = items;
        this.clickListener = listener;

        controller = new MediaController(fragment.getActivity());
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Whatever the item returns is used as the view type. A TYPE_LABEL item therefore gets a
        // VideoViewHolder and is cast to LabelItem when bound.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TYPE_OTHER rows and unknown types get no case here, so they keep the text from their layout.
        switch (holder.getItemViewType()) {
            case ItemType.TYPE_LABEL:
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                final LabelItem videoItem = (LabelItem) items.get(position);
                final VideoView videoView = videoViewHolder.videoView;
                // Re-anchoring here moves the shared controls to this row, which drops them from
                // the row that held them before.
                controller.setAnchorView(videoViewHolder.controller);
                controller.setMediaPlayer(videoView);
                videoView.setMediaController(controller);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Looping restarts the clip at its end. Starting inside onPrepared makes
                        // sure playback begins once the media is ready.
                        mp.setLooping(true);
                        mp.start();
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Playback errors are consumed silently
                        return true;
                    }
                });
                // The label item's text is read as the video URI.
                videoView.setVideoURI(Uri.parse(videoItem.getText()));
                videoView.start();

                if (clickListener != null) {
                    // The listener is given both the view and the shared controller so it can
                    // drive playback from outside the adapter.
                    clickListener.attachMediaController(videoView, controller);
                }
                break;
            case ItemType.TYPE_IMAGE:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

                final ImageItem imageItem = (ImageItem) items.get(position);
                // Glide.with(fragment) ties the load to the fragment's lifecycle.
                Glide.with(fragment)
                        .load(imageItem.getImageResId())
                        .into(imageViewHolder.imageView);

                // The click listener is replaced on every bind, so a recycled holder reports the
                // id of its current item and not the one it showed before.
                imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(imageItem.getImageResId());
                        }
                    }
                });
                break;
            case ItemType.TYPE_TEXT:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                TextItem textItem = (TextItem) items.get(position);
                textViewHolder.tvTitle.setText(textItem.getText());
                break;
            case ItemType.TYPE_NUMBERED:
                PosterViewHolder posterViewHolder = (PosterViewHolder) holder;
                // The image resource id is both the image source and the value reported on click.
                final NumberedItem numberedItem = (NumberedItem) items.get(position);
                posterViewHolder.tvTitle.setText(numberedItem.getText());
                Glide.with(fragment)
                        .load(numberedItem.getImageResId())
                        .into(posterViewHolder.imageView);

                posterViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(numberedItem.getImageResId());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ItemType.TYPE_LABEL:
                // A scroll listener is added to the parent's view tree each time a video holder is
                // created. Any scroll hides the shared controller.
                parent.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        controller.hide();
                    }
                });
                viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
                break;
            case ItemType.TYPE_IMAGE:
                viewHolder = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
                break;
            case ItemType.TYPE_NUMBERED:
                viewHolder = new PosterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster, parent, false));
                break;
            case ItemType.TYPE_OTHER:
                // A TYPE_OTHER row reuses TextViewHolder, so the part_copyright layout must
                // contain a text_view TextView for the binding to succeed.
                viewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.part_copyright, parent, false));
                break;
            default:
                // TYPE_TEXT and any unknown type use the plain text row.
                viewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Seeks to the position saved on the last detach. A new holder's position starts at 0,
            // so a fresh row plays from the beginning.
            videoViewHolder.videoView.seekTo(videoViewHolder.getPlaybackPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Saving on detach lets a row that is scrolled away and back resume. For example,
            // detaching at 12000 ms stores 12000, and the next attach calls seekTo(12000).
            videoViewHolder.setPlaybackPosition(videoViewHolder.videoView.getCurrentPosition());
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.video_view) VideoView videoView;
        @BindView(R.id.controller_anchor) View controller;

        /**
         * Holds the playback position in milliseconds, not the adapter position.
         */
        int position;

        VideoViewHolder(View view) {
            super(view);
            // Fills the @BindView fields through HomeAdapter$VideoViewHolder_ViewBinding. It
            // throws if a required view is missing.
            ButterKnife.bind(this, view);
        }

        public int getPlaybackPosition() {
            return position;
        }

        public void setPlaybackPosition(int position) {
            this.position = position;
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view) ImageView imageView;

        ImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view) TextView tvTitle;

        TextViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class PosterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole poster row is the click target, not only its image.
         */
        @BindView(R.id.root) View rootView;
        @BindView(R.id.image_view) ImageView imageView;
        @BindView(R.id.text_view) TextView tvTitle;

        PosterViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
