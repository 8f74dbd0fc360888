/*
 * A text field that offers completions. A completer function maps the typed text to a list of
 * items. A result node factory turns each item into a Node, and the default shows the item's text
 * in a left-aligned label. The mode and the wait duration are plain properties for the skin to
 * read. The selected item is exposed read-only and is set by putting it in the node's properties
 * map under "setValue". search() fires an ON_SEARCH event at the field.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.AutoCompleteTextFieldSkin;

import java.util.List;
import java.util.function.Function;

import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.MapChangeListener;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class AutoCompleteTextField<T>
    extends TextField
{
    public AutoCompleteTextField()
    {
        super();
        this.getStyleClass().setAll( new String[] { "auto-complete-text-field" } );
        // The listener, built for this field, watches the properties map. Entries put into it are
        // the route by which the value gets set.
        this.getProperties().addListener( AutoCompleteTextFieldMapListener.of( this ) );
    }

    private final ObjectProperty<Function<String, List<T>>> completer;
    {
        // The completer has no bean or name, and it stays null until one is set.
        this. completer = new SimpleObjectProperty<Function<String, List<T>>>();
    }

    public final void setCompleter( Function<String, List<T>> handler )
    {
        this.completer.set( handler );
    }

    public final Function<String, List<T>> getCompleter()
    {
        return this.completer.get();
    }

    public final ObjectProperty<Function<String, List<T>>> completerProperty()
    {
        return this.completer;
    }

    private final ObjectProperty<CompleterMode> completerMode;
    {
        // Searching is automatic unless SEARCH_ON_REQUEST is set.
        this. completerMode = new SimpleObjectProperty<CompleterMode>( CompleterMode.SEARCH_AUTOMATICALLY );
    }

    public final CompleterMode getCompleterMode()
    {
        return this.completerMode.get();
    }

    public final void setCompleterMode( CompleterMode value )
    {
        this.completerMode.set( value );
    }

    public final ObjectProperty<CompleterMode> completerModeProperty()
    {
        return this.completerMode;
    }

    private final ObjectProperty<Duration> completerWaitDuration;
    {
        // The wait starts at Duration.ZERO.
        this. completerWaitDuration = new SimpleObjectProperty<Duration>( Duration.ZERO );
    }

    public final Duration getCompleterWaitDuration()
    {
        return this.completerWaitDuration.get();
    }

    public final void setCompleterWaitDuration( Duration number )
    {
        this.completerWaitDuration.set( number );
    }

    public final ObjectProperty<Duration> completerWaitDurationProperty()
    {
        return this.completerWaitDuration;
    }

    private final ObjectProperty<Function<T, Node>> resultNodeFactory;
    {
        // A default factory is installed, so result nodes can be made without any setup.
        this. resultNodeFactory = new SimpleObjectProperty<Function<T, Node>>( AutoCompleteDefaultResultNodeFactory.of( this ) );
    }

    public final void setResultNodeFactory( Function<T, Node> factory )
    {
        this.resultNodeFactory.set( factory );
    }

    public final Function<T, Node> getResultNodeFactory()
    {
        return this.resultNodeFactory.get();
    }

    public final ObjectProperty<Function<T, Node>> resultNodeFactoryProperty()
    {
        return this.resultNodeFactory;
    }

     /**
      * The writable wrapper is package-private. Outside code sees only the read-only view from
      * valueProperty().
      */
     final ReadOnlyObjectWrapper<T> value;
    {
        this. value = new ReadOnlyObjectWrapper<T>();
    }

    public final T getValue()
    {
        return this.value.get();
    }

    public final ReadOnlyObjectProperty<T> valueProperty()
    {
        return this.value.getReadOnlyProperty();
    }

    public void search()
    {
        // The field is both the source and the target of the event.
        this.fireEvent( new AutoCompleteEvent( this, AutoCompleteEvent.ON_SEARCH ) );
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new AutoCompleteTextFieldSkin<>( this );
    }

    static Node createDefaultResultNode( AutoCompleteTextField field, Object item )
    {
        StackPane pane = new StackPane();
        // A null item throws NullPointerException here, from toString.
        Label label = new Label( item.toString() );
        pane.setAlignment( Pos.CENTER_LEFT );
        pane.getChildren().add( label );
        // This user-data tag marks nodes that the default factory made.
        pane.setUserData( "defaultResultNodeFactory" );
        return pane;
    }

    // A value put into the properties map under "setValue" becomes the field's value
    static void handlePropertiesChange( AutoCompleteTextField field, MapChangeListener.Change change )
    {
        // Removals and other keys are ignored. A replaced entry still counts as added, so putting
        // a new item under "setValue" updates the value. For example,
        // getProperties().put("setValue", item) makes getValue() return item.
        if( change.wasAdded() && "setValue".equals( change.getKey() ) )
        {
            Object valueAdded = change.getValueAdded();
            field.value.set( valueAdded );
        }
    }

    public enum CompleterMode
    {
        SEARCH_AUTOMATICALLY,
        SEARCH_ON_REQUEST
    }

    public static class AutoCompleteEvent
        extends Event
    {
        public static final EventType<AutoCompleteEvent> ON_SEARCH;
        static
        {
            // ON_SEARCH is a direct subtype of Event.ANY, so handlers for ANY also receive it.
            ON_SEARCH = new EventType<AutoCompleteEvent>( Event.ANY, "ON_AUTO_COMPLETE_SEARCH" );
        }

        public AutoCompleteEvent( @NamedArg("source")
                                  EventTarget sourceAndTarget, @NamedArg("eventType")
                                  EventType<? extends Event> eventType )
        {
            super( sourceAndTarget, sourceAndTarget, eventType );
        }
    }
}
