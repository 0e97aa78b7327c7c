/*
 * Shows each card of a level as one tile of the grid: onCreateViewHolder inflates a card_design
 * tile, CardHolder finds its frame, picture and cover, and onBindViewHolder puts the card's
 * picture in the tile and sends each tap on the frame to the ClickListener. The adapter keeps the
 * list it was given rather than a copy of it, so both the card at a position and getItemCount are
 * read from that list at the moment they are asked for.
 */
package veltarix.com.flipcard;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * Deals the cards as tiles: each a frame holding the card's picture under a cover.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.CardHolder> {

    private List<GameCardObject> gameCardObjectList;
    private ClickListener clickListener;

    /**
     * Told of every tap on a tile, with the tile's cover, its frame and its card.
     */
    public interface ClickListener {
        /**
         * The cover is passed on its own, so the listener can turn it to open or close the card
         * without looking it up in the frame.
         */
        void cardClickListener(AppCompatImageView imageView, FrameLayout frameLayout, GameCardObject object);
    }

    RecyclerViewAdapter(List<GameCardObject> gameCardObjectList, ClickListener clickListener) {
        this.gameCardObjectList = gameCardObjectList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View tile = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_design, viewGroup, false);
        return new CardHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardHolder holder, int position) {
        // The position indexes the list directly, so the tile order is the list order; two tiles
        // that hold the same card show the same picture.
        final GameCardObject object = gameCardObjectList.get(position);
        holder.cardImage.setImageResource(object.getImage());
        // The click listener is set again on every bind, so a recycled holder reports the card it
        // was bound to last and not one it showed earlier.
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.cardClickListener(holder.cover, holder.frameLayout, object);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameCardObjectList.size();
    }

    /**
     * Holds the tile's frame, picture and cover.
     */
    public class CardHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView cardImage;
        AppCompatImageView cover;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            // The root view of card_design is cast to a FrameLayout, so a different root in that
            // layout throws ClassCastException here.
            frameLayout = (FrameLayout) itemView;
            cardImage = itemView.findViewById(R.id.card_image);
            cover = itemView.findViewById(R.id.card_cover);
        }
    }
}
