package cz.syrerio.app.view.drawer;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

/**
 * Drawer divider line in a given colour, on MaterialDrawer's divider layout.
 */
public class CustomDividerDrawerItem extends AbstractDrawerItem<CustomDividerDrawerItem, CustomDividerDrawerItem.ViewHolder> {
    /**
     * Stays 0, which is transparent, until withColor is called.
     */
    @ColorInt
    private int mColor;

    /**
     * A divider is never picked, so selecting by an unknown identifier (-1) leaves it alone.
     */
    public CustomDividerDrawerItem() {
        withSelectable(false);
    }

    public CustomDividerDrawerItem withColor(@ColorInt int color) {
        mColor = color;
        return this;
    }

    /**
     * Its own type, not DividerDrawerItem's, since the two bind different view holders.
     */
    @Override
    public int getType() {
        return R.id.material_drawer_divider;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_divider;
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        super.bindView(holder, payloads);
        // Like DividerDrawerItem: a line that takes no clicks and is skipped by accessibility.
        holder.itemView.setId(hashCode());
        holder.itemView.setClickable(false);
        holder.itemView.setEnabled(false);
        // At least one pixel tall, so the line still shows when the divider view inside is given
        // no height.
        holder.itemView.setMinimumHeight(1);
        ViewCompat.setImportantForAccessibility(holder.itemView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        holder.mDivider.setBackgroundColor(mColor);
        // Runs the item's post-bind hook, so it stays after every other change to the view.
        onPostBindView(this, holder.itemView);
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mDivider;

        ViewHolder(View view) {
            super(view);
            // The layout's divider line shares its id with getType, so the holder and the type
            // must keep the same resource.
            mDivider = view.findViewById(R.id.material_drawer_divider);
        }
    }
}
