/*
 * A bar control with a navigation icon, a title node, action nodes and menu items, all drawn by
 * AppBarSkin. Setting a non-null title text replaces the title with a new Label. The item spacing
 * is a CSS-styleable property, set from "-fx-spacing", and any change to it asks the bar to lay
 * out again. The static initializers build the spacing CssMetaData and then the class metadata
 * list, which is Control's list plus that entry.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.AppBarSkin;
import javafx.css.converter.SizeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

public class AppBar
    extends Control
{
    public AppBar()
    {
        super();
        // setAll replaces any style classes already present, so "app-bar" becomes the only one.
        this.getStyleClass().setAll( new String[] { "app-bar" } );
    }

    private final ObjectProperty<Node> title;
    {
        this. title = new SimpleObjectProperty<Node>( this, "title" );
    }

    public final Node getTitle()
    {
        return this.title.get();
    }

    public final ObjectProperty<Node> titleProperty()
    {
        return this.title;
    }

    public final void setTitle( Node title )
    {
        this.title.set( title );
    }

    private final StringProperty titleText;
    {
        this. titleText = new SimpleStringProperty( this, "titleText" )
        {
            @Override
            protected final void invalidated()
            {
                // A null text leaves the current title alone. For example, setTitleText("Home")
                // sets the title to a Label reading "Home". A later setTitle(node) replaces that
                // label, yet titleText still reads "Home".
                if( this. get() != null )
                {
                    AppBar.this. setTitle( new Label( this. get() ) );
                }
            }
        };
    }

    public final String getTitleText()
    {
        return this.titleText.get();
    }

    public final StringProperty titleTextProperty()
    {
        return this.titleText;
    }

    public final void setTitleText( String titleText )
    {
        this.titleText.set( titleText );
    }

    public final ObservableList<Node> getActionItems()
    {
        return this.actionItems;
    }

    private final ObservableList<Node> actionItems;
    {
        this. actionItems = FXCollections.observableArrayList();
    }

    public final ObservableList<MenuItem> getMenuItems()
    {
        return this.menuItems;
    }

    private final ObservableList<MenuItem> menuItems;
    {
        this. menuItems = FXCollections.observableArrayList();
    }

    private final ObjectProperty<Node> navIcon;
    {
        this. navIcon = new SimpleObjectProperty<Node>( this, "navIcon" );
    }

    public final Node getNavIcon()
    {
        return this.navIcon.get();
    }

    public final ObjectProperty<Node> navIconProperty()
    {
        return this.navIcon;
    }

    public final void setNavIcon( Node navIcon )
    {
        this.navIcon.set( navIcon );
    }

    public final StyleableDoubleProperty spacingProperty()
    {
        return this.spacing;
    }

    private StyleableDoubleProperty spacing;
    {
        // The metadata links this property to "-fx-spacing". The bar is passed twice: once as the
        // bean and once as the node to lay out again.
        this. spacing = new AppBarSpacingProperty( this, AppBar.spacingCssMetaData, this, "spacing" );
    }

    /**
     * The spacing between the bar's items, settable by CSS; a change lays the bar out again.
     */
    private static final class AppBarSpacingProperty extends SimpleStyleableDoubleProperty
    {
        private final AppBar bar;

        AppBarSpacingProperty( AppBar bar, CssMetaData<AppBar, Number> cssMetaData, Object bean, String name )
        {
            super( cssMetaData, bean, name );
            this.bar = bar;
        }

        @Override
        protected void invalidated()
        {
            // Runs on each change of value, whether it is set in code or by CSS.
            bar.requestLayout();
        }
    }

    public final void setSpacing( double value )
    {
        this.spacingProperty().set( value );
    }

    public final double getSpacing()
    {
        return this.spacing.get();
    }

    /**
     * The title is nulled before the title text. Because a null text builds no Label, the title
     * ends up null. Afterwards the bar has no icon, no title, empty item lists and is visible.
     */
    public void clear()
    {
        this.setNavIcon( null );
        this.setTitle( null );
        this.setTitleText( null );
        this.getActionItems().clear();
        this.getMenuItems().clear();
        this.setVisible( true );
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new AppBarSkin( this );
    }

    /**
     * Textual order matters: this block must run before the list block below, which reads this
     * field.
     */
    private static final CssMetaData<AppBar, Number> spacingCssMetaData;
    static
    {
        // Spacing values are parsed as sizes, with an initial value of 0.0.
        spacingCssMetaData = new CssMetaData<AppBar, Number>( "-fx-spacing", SizeConverter.getInstance(), 0.0 )
        {
            @Override
            public final StyleableProperty getStyleableProperty( AppBar bar )
            {
                return bar.spacingProperty();
            }

            @Override
            public final boolean isSettable( AppBar bar )
            {
                // A bound spacing cannot be set by CSS. Otherwise the stylesheet value is applied.
                if( ( bar. spacing != null )
                    && ( bar. spacing.isBound() ) )
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }

        };
    }

    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;
    static
    {
        ArrayList list;
        // Control's metadata is copied and the spacing entry is appended. The result is wrapped as
        // unmodifiable, so callers cannot change the shared list.
        list = new ArrayList<CssMetaData>( Control.getClassCssMetaData() );
        list.add( AppBar.spacingCssMetaData );
        cssMetaDataList = Collections.unmodifiableList( list );
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData()
    {
        return AppBar.cssMetaDataList;
    }

    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData()
    {
        // Every instance reports the same class-wide list.
        return AppBar.getClassCssMetaData();
    }

}
