/*
 * Keeps the drawer's state as a header property, a live list of items and a footer property, and
 * leaves drawing them to the NavigationDrawerSkin made as the default skin. Header, Item and
 * Footer are each a Control of their own that inherits a title and a graphic from Entry. Each sets
 * its own style class and supplies its own skin. Header also carries a subtitle and an action
 * handler.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.navigation.skin.FooterSkin;
import com.gluonhq.impl.charm.navigation.skin.HeaderSkin;
import com.gluonhq.impl.charm.navigation.skin.ItemSkin;
import com.gluonhq.impl.charm.navigation.skin.NavigationDrawerSkin;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A side menu: a header, a column of items and a footer, meant to be shown in a SidePopupView.
 */
public class NavigationDrawer extends Control {

    /**
     * Null until setHeader is called, so getHeader returns null on a new drawer.
     */
    private final ObjectProperty<Header> header = new SimpleObjectProperty<>(this, "header");
    /**
     * Created once and returned as is by getItems, so callers edit this same list in place; it is
     * never replaced.
     */
    private final ObservableList<Item> items = FXCollections.observableArrayList();
    private final ObjectProperty<Footer> footer = new SimpleObjectProperty<>(this, "footer");

    public NavigationDrawer() {
        // setAll leaves exactly one style class, "navigation-drawer", whatever the list held
        // before.
        getStyleClass().setAll("navigation-drawer");
    }

    public final ObjectProperty<Header> headerProperty() {
        return header;
    }

    public final Header getHeader() {
        return header.get();
    }

    public final void setHeader(Header value) {
        header.set(value);
    }

    public final ObservableList<Item> getItems() {
        return items;
    }

    public final ObjectProperty<Footer> footerProperty() {
        return footer;
    }

    public final Footer getFooter() {
        return footer.get();
    }

    public final void setFooter(Footer value) {
        footer.set(value);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // JavaFX calls this only when no skin has been set on the drawer.
        return new NavigationDrawerSkin(this);
    }

    /**
     * The drawer's top: a graphic above a title and a subtitle; an arrow runs the action when one
     * is set.
     */
    public static class Header extends Entry {

        private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");
        private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

        public Header() {
            // Leaves the title, subtitle and graphic null.
            this(null, null, null);
        }

        public Header(String title, String subtitle, Node graphic) {
            // Entry sets the "header" style class, title and graphic first; the subtitle is set
            // after the super call returns.
            super("header", title, graphic);
            setSubtitle(subtitle);
        }

        public final StringProperty subtitleProperty() {
            return subtitle;
        }

        public final String getSubtitle() {
            return subtitle.get();
        }

        public final void setSubtitle(String value) {
            subtitle.set(value);
        }

        public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
            return onAction;
        }

        public final EventHandler<ActionEvent> getOnAction() {
            return onAction.get();
        }

        public final void setOnAction(EventHandler<ActionEvent> value) {
            onAction.set(value);
        }

        @Override
        protected Skin<?> createDefaultSkin() {
            return new HeaderSkin(this);
        }
    }

    /**
     * A title with a graphic, the shape of the header, an item and the footer.
     */
    public abstract static class Entry extends Control {

        private final StringProperty title = new SimpleStringProperty(this, "title");
        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

        /**
         * Package-private, so Entry can only be extended by classes in this package, such as the
         * three kinds shown here.
         */
        Entry(String styleClass, String title, Node graphic) {
            // setAll gives each entry exactly one style class, "header", "item" or "footer", which
            // tells the three kinds apart in CSS.
            getStyleClass().setAll(styleClass);
            setTitle(title);
            setGraphic(graphic);
        }

        public final StringProperty titleProperty() {
            return title;
        }

        public final String getTitle() {
            return title.get();
        }

        public final void setTitle(String value) {
            title.set(value);
        }

        public final ObjectProperty<Node> graphicProperty() {
            return graphic;
        }

        public final Node getGraphic() {
            return graphic.get();
        }

        public final void setGraphic(Node value) {
            graphic.set(value);
        }
    }

    /**
     * An entry of the drawer's column.
     */
    public static class Item extends Entry {

        public Item() {
            // Null title and graphic, to be set later through the properties.
            this(null, null);
        }

        public Item(String title, Node graphic) {
            super("item", title, graphic);
        }

        @Override
        protected Skin<?> createDefaultSkin() {
            return new ItemSkin(this);
        }
    }

    /**
     * The drawer's bottom line.
     */
    public static class Footer extends Entry {

        public Footer() {
            // Null title and graphic, as for an Item.
            this(null, null);
        }

        public Footer(String title, Node graphic) {
            super("footer", title, graphic);
        }

        @Override
        protected Skin<?> createDefaultSkin() {
            return new FooterSkin(this);
        }
    }
}
