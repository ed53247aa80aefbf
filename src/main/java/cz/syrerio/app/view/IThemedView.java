package cz.syrerio.app.view;

import cz.syrerio.app.service.model.Theme;

/**
 * View with a themed toolbar, status bar and content.
 */
public interface IThemedView {

    void setTheme(Theme theme);

    void setStatusBarColor(int color);

    void setToolbarColor(int color);

    void setToolbarTitle(String title);

    void setToolbarTitleColor(int color);

    void setToolbarSubTitleColor(int color);

    void setToolbarImage(String logo);

    void setContentColor(int contentColor);
}
