/*
 * Chip holds the state that a ChipSkin draws: a text, an optional avatar image, a deletable flag
 * and a delete handler. Each is a JavaFX property that callers can read, set or bind. The
 * constructors only add the style class and set the text, and nothing in this class draws the chip
 * or fires onDeleteAction.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.ChipSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

/**
 * A compact element with a text, an optional avatar image and, when deletable, a cross that fires
 * onDeleteAction.
 */
public class Chip
    extends Control
{
    public Chip()
    {
        super();
        // The stylesheet selects chips by this class.
        this.getStyleClass().add( "chip" );
    }

    public Chip( String text )
    {
        // Chains to the no-argument constructor first, so a chip made with a text also gets the
        // style class.
        this();
        this.setText( text );
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        // Control calls this when no skin has been set, and each call builds a new ChipSkin for
        // this chip.
        return new ChipSkin( this );
    }

    /**
     * Starts as an empty string, not null.
     */
    private final StringProperty text = new SimpleStringProperty( this, "text", "" );

    public final StringProperty textProperty()
    {
        return this.text;
    }

    public final String getText()
    {
        return this.text.get();
    }

    public final void setText( String text )
    {
        this.text.set( text );
    }

    /**
     * Null until set, which means no avatar image.
     */
    private final ObjectProperty<Image> graphic = new SimpleObjectProperty<Image>( this, "graphic" );

    public final ObjectProperty<Image> graphicProperty()
    {
        return this.graphic;
    }

    public final Image getGraphic()
    {
        return this.graphic.get();
    }

    public final void setGraphic( Image graphic )
    {
        this.graphic.set( graphic );
    }

    /**
     * A SimpleBooleanProperty starts false, so a new chip is not deletable.
     */
    private final BooleanProperty deletable = new SimpleBooleanProperty( this, "deletable" );

    public final BooleanProperty deletableProperty()
    {
        return this.deletable;
    }

    public final boolean isDeletable()
    {
        return this.deletable.get();
    }

    public final void setDeletable( boolean deletable )
    {
        this.deletable.set( deletable );
    }

    /**
     * This holds the handler only; nothing in this class calls it.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> onDeleteAction =
        new SimpleObjectProperty<EventHandler<ActionEvent>>( this, "onDeleteAction" );

    public final ObjectProperty<EventHandler<ActionEvent>> onDeleteActionProperty()
    {
        return this.onDeleteAction;
    }

    public final EventHandler<ActionEvent> getOnDeleteAction()
    {
        return this.onDeleteAction.get();
    }

    public final void setOnDeleteAction( EventHandler<ActionEvent> handler )
    {
        this.onDeleteAction.set( handler );
    }
}
