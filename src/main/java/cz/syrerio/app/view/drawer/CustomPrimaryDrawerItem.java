package cz.syrerio.app.view.drawer;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

/**
 * Primary drawer item whose withX calls return CustomPrimaryDrawerItem, so a chain of them can be
 * returned as this type (PrimaryDrawerItem's chains return PrimaryDrawerItem).
 */
public class CustomPrimaryDrawerItem extends AbstractBadgeableDrawerItem<CustomPrimaryDrawerItem> {
}
