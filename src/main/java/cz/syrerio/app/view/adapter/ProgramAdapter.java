/*
 * Binds a list of ProgramDetail entries to a RecyclerView and picks one of three row kinds from
 * each entry's type string. "detail" rows become a card with day, time, title, room, info and a
 * favourite star. "break" rows become a smaller card with title and time, and any other type
 * becomes a plain empty View. Card and text colours come from the entry, or from the Theme's
 * content colours when the entry has none. Favourite ids are read once in the constructor and then
 * replaced by the set returned from SharedPreferencesManager after each star toggle, so later
 * binds show the latest state.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.like.IconType;
import com.like.LikeButton;
import com.like.OnLikeListener;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.ProgramDetail;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Set;

public class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static int TYPE_DETAIL = 1;
    private static int TYPE_BREAK = 2;
    private static int TYPE_EMPTY = 3;

    private final ArrayList<ProgramDetail> mProgramDetails;
    private final Theme mTheme;
    /**
     * mDay is shown on every detail row, and mRoom is the fallback for entries without their own
     * room.
     */
    private CharSequence mDay;
    private CharSequence mRoom;
    /**
     * Ids are held as strings, so lookups convert the int id first: id 42 is matched as "42".
     */
    private Set<String> mFavoriteProgramIds;
    private RecyclerViewClickListener mListener;
    private OnItemLikeListener mOnItemLikeListener;

    public ProgramAdapter(Context context, ArrayList<ProgramDetail> programDetails, Theme theme, RecyclerViewClickListener listener) {
        mProgramDetails = programDetails;
        mTheme = theme;
        mListener = listener;

        // The favourite set is loaded before any row is bound, because binding a detail row reads
        // it at once.
        mFavoriteProgramIds = SharedPreferencesManager.getInstance(context).getFavoriteProgramIds();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Any viewType other than the two card types falls through to the empty branch.
        if (viewType == TYPE_DETAIL) {
            view = inflater.inflate(R.layout.program_detail, parent, false);
            return new DetailViewHolder(view, mListener);
        } else if (viewType == TYPE_BREAK) {
            view = inflater.inflate(R.layout.program_break, parent, false);
            return new BreakViewHolder(view);
        } else {
            // empty
            view = new View(parent.getContext());
            // Rows of this kind get no data in onBindViewHolder.
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProgramDetail programDetail = mProgramDetails.get(position);
        // Colours are parsed for every row, empty rows included. An entry colour wins over the
        // theme, so an entry with a null colour gets the theme's content colour.
        int cardColor = programDetail.getColor() != null ? ColorUtils.parseColor(programDetail.getColor()) : ColorUtils.parseColor(mTheme.getContentColor());
        int textColor = programDetail.getTextColor() != null ? ColorUtils.parseColor(programDetail.getTextColor()) : ColorUtils.parseColor(mTheme.getContentTextColor());

        // Empty rows match neither branch and are left unbound.
        if (getItemViewType(position) == TYPE_DETAIL) {
            setProgramDetailHolder((DetailViewHolder) holder, position, programDetail, cardColor, textColor);
        } else if (getItemViewType(position) == TYPE_BREAK){
            setProgramBreakHolder((BreakViewHolder) holder, position, programDetail, cardColor, textColor);
        }
    }

    @Override
    public int getItemCount() {
        return mProgramDetails.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getType() must not be null, since equals is called on it. The match is case-sensitive,
        // so "Detail" yields TYPE_EMPTY.
        if (mProgramDetails.get(position).getType().equals("detail")) {
            return TYPE_DETAIL;
        } else if (mProgramDetails.get(position).getType().equals("break")) {
            return TYPE_BREAK;
        } else {
            return TYPE_EMPTY;
        }
    }

    /**
     * Nothing is notified here, so rows that are already bound keep the old day until they are
     * rebound.
     */
    public void setDay(CharSequence day) {
        mDay = day;
    }

    public void setRoom(CharSequence room) {
        mRoom = room;
    }

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }

    /**
     * Fills a detail row: it applies colours and text, restores the star from the favourite set,
     * and attaches a listener that saves each toggle.
     */
    private void setProgramDetailHolder(DetailViewHolder holder, int position, ProgramDetail programDetail, int cardColor, int textColor) {
        Context context = holder.itemView.getContext();

        holder.card.setCardBackgroundColor(cardColor);
        holder.day.setTextColor(textColor);
        holder.time.setTextColor(textColor);
        holder.title.setTextColor(textColor);
        holder.room.setTextColor(textColor);
        holder.info.setTextColor(textColor);

        holder.day.setText(mDay);
        holder.time.setText(programDetail.getTime());
        holder.title.setText(programDetail.getTitle());
        // An entry's own room overrides the adapter-wide room from setRoom.
        if (programDetail.getRoom() != null) {
            holder.room.setText(programDetail.getRoom());
        } else {
            holder.room.setText(mRoom);
        }
        holder.info.setText(programDetail.getInfo());

        int colorStarOn = ContextCompat.getColor(context, R.color.program_detail_star_on);
        holder.star.setIcon(IconType.Star);
        holder.star.setExplodingDotColorsInt(colorStarOn, colorStarOn);

        // The star's inner icon is tinted by hand. The favourite colour is used when liked, and
        // the row text colour when not, so an unliked star matches the text on any card colour.
        ImageView icon = holder.star.findViewById(R.id.icon);
        // State is restored before the listener is attached; the listener from an earlier binding
        // of this recycled holder is replaced below.
        if (mFavoriteProgramIds.contains(String.valueOf(programDetail.getId()))) {
            holder.star.setLiked(true);
            icon.setColorFilter(colorStarOn);
        } else {
            holder.star.setLiked(false);
            icon.setColorFilter(textColor);
        }

        // The listener captures this entry and the position given at bind time.
        holder.star.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                icon.setColorFilter(colorStarOn);
                // The manager returns the updated set, which is stored so later binds of any row
                // reflect this toggle.
                mFavoriteProgramIds = SharedPreferencesManager.getInstance(context).addFavoriteProgramId(programDetail.getId());

                // The like callback is optional and is checked at toggle time, so it can be set
                // after rows are bound.
                if (mOnItemLikeListener != null) {
                    mOnItemLikeListener.onLike(programDetail.getId(), position, true);
                }

                Toasty.info(context, context.getString(R.string.program_detail_add_to_fav, programDetail.getTitle())).show();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                icon.setColorFilter(textColor);
                mFavoriteProgramIds = SharedPreferencesManager.getInstance(context).removeFavoriteProgramId(programDetail.getId());

                if (mOnItemLikeListener != null) {
                    mOnItemLikeListener.onLike(programDetail.getId(), position, false);
                }

                Toasty.info(context, context.getString(R.string.program_detail_remove_from_fav, programDetail.getTitle())).show();
            }
        });
    }

    /**
     * Break rows show only title and time, with the same colour fallback as detail rows.
     */
    private void setProgramBreakHolder(BreakViewHolder holder, int position, ProgramDetail programDetail, int cardColor, int textColor) {
        holder.card.setCardBackgroundColor(cardColor);
        holder.title.setTextColor(textColor);
        holder.time.setTextColor(textColor);

        holder.title.setText(programDetail.getTitle());
        holder.time.setText(programDetail.getTime());
    }

    /**
     * Holds the views of a detail row and forwards whole-row clicks to the adapter's click
     * listener.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;
        TextView day;
        TextView time;
        TextView title;
        TextView room;
        TextView info;
        LikeButton star;

        private RecyclerViewClickListener mListener;

        DetailViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            card = itemView.findViewById(R.id.program_detail_card);
            day = itemView.findViewById(R.id.program_detail_day);
            time = itemView.findViewById(R.id.program_detail_time);
            title = itemView.findViewById(R.id.program_detail_title);
            room = itemView.findViewById(R.id.program_detail_room);
            info = itemView.findViewById(R.id.program_detail_info);
            star = itemView.findViewById(R.id.program_detail_star);
            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is looked up at click time rather than bind time. It can be
            // RecyclerView.NO_POSITION when the item is no longer in the adapter, and the listener
            // given to the constructor must be non-null.
            mListener.onClick(v, getAdapterPosition());
        }
    }

    public static class BreakViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView title;
        TextView time;

        BreakViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.program_break_card);
            title = itemView.findViewById(R.id.program_break_title);
            time = itemView.findViewById(R.id.program_break_time);
        }
    }

    /**
     * Holds a view with no children for entries of an unknown type.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * It may be null or set at any time, because each toggle checks it before calling.
     */
    public void setOnItemLikeListener(OnItemLikeListener listener) {
        mOnItemLikeListener = listener;
    }

    public interface OnItemLikeListener {
        /**
         * isLiked is true after a like and false after an unlike, and position is the one captured
         * when the row was bound.
         */
        void onLike(int programId, int position, boolean isLiked);
    }
}
