/*
 * Holds the field's state in four properties: text, prompt text, floating label text and maximum
 * length. Its look comes from FloatingTextFieldSkin, created as the default skin. The control adds
 * no logic of its own beyond its style class.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.FloatingTextFieldSkin;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A text field with an optional label that floats above it and, when maxLength is above 0, a
 * character counter; a text longer than maxLength sets the "overflow" pseudo class.
 */
public class TextField
    extends Control
{
    public TextField()
    {
        super();
        // add rather than setAll, so this keeps any class set before and appends
        // "charm-text-field".
        this.getStyleClass().add( "charm-text-field" );
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new FloatingTextFieldSkin( this );
    }

    /**
     * Starts as "" rather than null, so getText returns an empty string until set; setText(null)
     * can still store null.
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

    private final StringProperty promptText = new SimpleStringProperty( this, "promptText", "" );

    public final StringProperty promptTextProperty()
    {
        return this.promptText;
    }

    public final String getPromptText()
    {
        return this.promptText.get();
    }

    public final void setPromptText( String promptText )
    {
        this.promptText.set( promptText );
    }

    private final StringProperty floatText = new SimpleStringProperty( this, "floatText", "" );

    public final StringProperty floatTextProperty()
    {
        return this.floatText;
    }

    public final String getFloatText()
    {
        return this.floatText.get();
    }

    public final void setFloatText( String floatText )
    {
        this.floatText.set( floatText );
    }

    /**
     * 0 by default; no bounds are checked here, so a negative value is stored as given.
     */
    private final IntegerProperty maxLength = new SimpleIntegerProperty( this, "maxLength", 0 );

    public final IntegerProperty maxLengthProperty()
    {
        return this.maxLength;
    }

    public final int getMaxLength()
    {
        return this.maxLength.get();
    }

    public final void setMaxLength( int maxLength )
    {
        this.maxLength.set( maxLength );
    }
}
