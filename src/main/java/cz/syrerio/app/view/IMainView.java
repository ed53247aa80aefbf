package cz.syrerio.app.view;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.service.model.Theme;

import java.util.List;

/**
 * Main screen driven by {@link cz.syrerio.app.presenter.MainPresenter}.
 */
public interface IMainView {

    void setTheme(Theme theme);

    void setMenuColor(int color);

    /**
     * Items in drawer order; null entries stand for dividers left out (menu type 1).
     */
    void setMenuItems(List<IDrawerItem> items);
}
