package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.impl.charm.glisten.layer.popup.MenuPopupContent;
import com.gluonhq.impl.charm.glisten.layer.popup.util.position.PopupPositioner;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.ScrollPane;

/**
 * A MenuPopupView is a {@link Layer} which
 * shows {@link Menu} items until an action is taken, 
 * by calling the {@link #hide() } method explicitly, or by passing a {@link MenuItem}
 */
public class MenuPopupView extends Layer {
    
    private final Node ownerNode;
    private final Menu menu;
    final MenuPopupContent menuContent;
    private final ScrollPane scrollPane; 
    
    private boolean needsReset = false;

    /**
     * Constructs a new MenuPopupView with the given {@link Node} owner and 
     * {@link Menu}.
     * 
     * @param ownerNode The node that owns this MenuPopupView
     * @param menu The {@link Menu} to populate this MenuPopupView with
     */
    public MenuPopupView(Node ownerNode, Menu menu) {
        this.ownerNode = ownerNode;

        this.menu = menu;
        // Whenever the menu closes, by any means, this layer hides too.
        menu.showingProperty().addListener(observable -> {
            if (!menu.isShowing()) {
                hide();
            }
        });

        menuContent = new MenuPopupContent(menu);
        scrollPane = menuContent.getScrollPane();
                
        getChildren().add(scrollPane);
        MobileApplication instance = MobileApplication.getInstance();
        if (instance != null) {
            // Registers itself with the glass pane on construction. Without an application
            // instance it joins no pane, and show() then cannot attach it.
            instance.getGlassPane().getLayers().add(this);
        }
        // Preferred-width changes on the layer are passed on to the content.
        prefWidthProperty().addListener(MenuPopupPrefWidthListener.create(this));
    }

    /**
     * Passes the popup's new preferred width on to its content.
     */
    static void onPrefWidthChanged(MenuPopupView view, ObservableValue observable, Number oldValue, Number newValue) {
        view.menuContent.updatePrefWidth(newValue.doubleValue());
    }
    
    /**
     * Marks the content to be reset on the next layout and shows the menu and
     * this MenuPopupView.
     */
    @Override public void show() {
        // The flag is consumed by the next layoutChildren that runs while showing. Calling
        // setShowing(true) also takes this whole path, including menu.show().
        needsReset = true;
        
        scrollPane.setVisible(true);
        menu.show();
        
        super.show();        
    }
    
    /**
     * Hides this MenuPopupView
     */
    @Override public void hide() {
        needsReset = true;

        super.hide();
    }
    
    /**
     * Sizes the content to its preferred size and positions it relative to the owner node.
     */
    @Override public void layoutChildren() {
        boolean showing = isShowing();
        // Nothing is laid out while hidden, so a pending reset waits until the next show.
        if (!showing ) {
            return;
        }
        
        double prefWidth = scrollPane.prefWidth(-1);
        double prefHeight = scrollPane.prefHeight(prefWidth);
        scrollPane.resize(prefWidth, prefHeight);
            
        // Auto-fix is always on, with no vertical offset.
        Point2D position = PopupPositioner.computePosition(ownerNode, scrollPane, true, 0);
        scrollPane.relocate(position.getX(), position.getY());
        
        if (needsReset) {
            needsReset = false;
            // The scroll pane turns fully transparent before the content reset. This class never
            // sets its opacity back.
            scrollPane.setOpacity(0);
            menuContent.reset();
        }
        
    }
}
