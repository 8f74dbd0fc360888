/*
 * An HBox whose children mirror the toggles list. A listener added in the constructor puts each
 * added button into the shared ToggleGroup and takes each removed one out. It then rebuilds the
 * children from the list.
 */
package com.gluonhq.charm.glisten.control;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

/**
 * A row of toggle buttons of which at most one is selected at a time.
 */
public class ToggleButtonGroup
    extends HBox
{
    /**
     * The one group shared by every button in the row; it enforces the single selection.
     */
    private final ToggleGroup toggleGroup = new ToggleGroup();

    private final ObservableList<ToggleButton> toggles = FXCollections.observableArrayList();

    public ToggleButtonGroup()
    {
        super();
        this.getStyleClass().add( "toggle-button-group" );
        this.toggles.addListener( ToggleButtonGroupChangeListener.of( this ) );
    }

    public ToggleButtonGroup( ToggleButton... toggles )
    {
        // Must run first so the listener exists before the buttons are added; otherwise they would
        // join neither the group nor the children.
        this();
        this.toggles.addAll( toggles );
    }

    public final ObservableList<ToggleButton> getToggles()
    {
        return this.toggles;
    }

    public final ToggleGroup getToggleGroup()
    {
        return this.toggleGroup;
    }

    // Removed buttons leave the single-selection group, added ones join it; the children follow
    // the list's order.
    static void onTogglesChanged( ToggleButtonGroup group, ListChangeListener.Change change )
    {
        while( change.next() )
        {
            // Removals come before additions, so a button removed and re-added in the same change
            // ends up in the group.
            for( Object removed : change.getRemoved() )
            {
                ( ( ToggleButton )removed ).setToggleGroup( null );
            }
            for( Object added : change.getAddedSubList() )
            {
                ( ( ToggleButton )added ).setToggleGroup( group.toggleGroup );
            }
        }
        // Rebuilt once, after all parts of the change are handled, so the children follow the
        // list's final order.
        group.getChildren().setAll( group.toggles );
    }
}
