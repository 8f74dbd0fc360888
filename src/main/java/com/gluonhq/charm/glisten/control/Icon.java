/*
 * Shows one MaterialDesignIcon as the text of a label styled with the icon font classes. A
 * listener on the content property copies the icon's glyph text into the label each time the
 * content changes, so setting the property is enough to redraw it.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;

/**
 * Shows the glyph of one MaterialDesignIcon through the "icon-text" icon font rule, and follows
 * changes of its content.
 */
public class Icon
    extends Label
{
    public Icon()
    {
        this( MaterialDesignIcon.EMPTY );
    }

    public Icon( MaterialDesignIcon content )
    {
        super();
        this.getStyleClass().addAll( "icon", "icon-text" );
        this.setAlignment( Pos.CENTER );
        // The listener is added before the first setContent, so the initial icon goes through the
        // same update as later changes.
        this.content.addListener( IconInvalidationListener.create( this ) );
        this.setContent( content );
    }

    private final ObjectProperty<MaterialDesignIcon> content =
        new SimpleObjectProperty<MaterialDesignIcon>( this, "content" );

    public final ObjectProperty<MaterialDesignIcon> contentProperty()
    {
        return this.content;
    }

    public final MaterialDesignIcon getContent()
    {
        return this.content.get();
    }

    public final void setContent( MaterialDesignIcon content )
    {
        this.content.set( content );
    }

    // A null content shows nothing, like EMPTY
    static void onContentInvalidated( Icon icon, Observable observable )
    {
        MaterialDesignIcon content = icon.getContent();
        // A null content shows the EMPTY glyph text, so the label is never left with stale text.
        icon.setText( content == null ? MaterialDesignIcon.EMPTY.text : content.text );
    }
}
