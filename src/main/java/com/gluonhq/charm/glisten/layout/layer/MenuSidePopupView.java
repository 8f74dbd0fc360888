package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.impl.charm.glisten.layer.popup.MenuPopupContent;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * A MenuSidePopupView is a SidePopupView which shows {@link Menu} items until an
 * action is taken, by calling the {@link #hide()} method explicitly, or by 
 * passing a {@link MenuItem}.
 *
 * <p></p>
 *
 * <blockquote><pre>
 * Menu menu = new Menu();
 *
 * Menu menu1 = new Menu("Menu 1", MaterialDesignIcon.LOOKS_ONE.graphic());
 * menu1.getItems().add(new MenuItem("Menu 1 Item 1"));
 *
 * Menu submenu1 = new Menu("Sub Menu 1");
 * submenu1.getItems().add(new SubMenuItem("Sub Menu 1 Item 1"));
 * submenu1.getItems().add(new SubMenuItem("Sub Menu 1 Item 2"));
 *
 * Menu submenu2 = new Menu("Sub Menu 2");
 * submenu2.getItems().add(new SubMenuItem("Sub Menu 2 Item 1"));
 * submenu2.getItems().add(new SubMenuItem("Sub Menu 2 Item 2"));
 *
 * menu1.getItems().add(new Separator());
 * menu1.getItems().add(submenu1);
 * menu1.getItems().add(new Separator());
 * menu1.getItems().add(submenu2);
 * menu.getItems().add(menu1);
 * Button dropdownButton = new Button(null, MaterialDesignIcon.ARROW_DROP_DOWN.graphic());
 * 
 * dropdownButton.setOnAction(e -&gt; new MenuSidePopupView(menu).show());
 * AppBar appBar = getApplication().getAppBar();
 * appBar.setTitleText("Hamburger Menu");
 * appBar.getActionItems().add(dropdownButton);
 * </pre></blockquote>
 */
public class MenuSidePopupView extends SidePopupView {
    private Menu menu;

    /**
     * Creates a new menu SidePopupView with {@link Side#BOTTOM} position
     * @param menu The menu of this MenuSidePopupView
     */
    public MenuSidePopupView(Menu menu) {
        this(menu, Side.BOTTOM);
    }

    /**
     * Creates a new MenuSidePopupView with the position passed as an argument
     * @param menu The Menu
     * @param side The Side on which MenuSidePopupView should be shown
     */
    public MenuSidePopupView(Menu menu, Side side) {
        // Only the scroll pane of a fresh MenuPopupContent built around the menu is handed to the
        // side popup.
        super(new MenuPopupContent(menu).getScrollPane(), side, Boolean.TRUE);
        this.menu = menu;
        // Replaces any onAction handler already set on the menu. An item's action event reaches
        // its own parent menu only, so each sub-menu gets the same handler too, and any item
        // action, at any depth, hides this view.
        EventHandler<ActionEvent> handler = MenuSidePopupEventHandler.create(this);
        this.menu.setOnAction(handler);
        addToSubMenus(menu, handler);
    }

    private static void addToSubMenus(Menu parent, EventHandler<ActionEvent> handler) {
        for (MenuItem item : parent.getItems()) {
            if (item instanceof Menu) {
                item.addEventHandler(ActionEvent.ACTION, handler);
                addToSubMenus((Menu) item, handler);
            }
        }
    }

    static void handleAction(MenuSidePopupView view, ActionEvent event) {
        view.hide();
    }

    /**
     * Hide the MenuSidePopupView and remove it from the view on which it was
     * currently being displayed
     */
    @Override
    public void hide() {
        // Order: close the menu, have the application hide the layer by this node's id, then run
        // the base hide. Requires a running MobileApplication.
        menu.hide();
        MobileApplication.getInstance().hideLayer(getId());
        super.hide();
    }
}
