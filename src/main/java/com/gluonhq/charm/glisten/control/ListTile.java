/*
 * Lays out one list row as an HBox: an optional primary graphic, then a growing text box, then an
 * optional secondary graphic. Property listeners move the graphics in and out of the row's
 * children, removing the old node before adding the new one, while a list listener rebuilds the
 * text labels from the whole list of lines. Only the text box is a fixed child, which keeps the
 * graphics' positions relative to it.
 */
package com.gluonhq.charm.glisten.control;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * One row of a list: an optional primary graphic on the left, the text lines in the middle (the
 * first as primary text, the others as secondary text) and an optional secondary graphic on the
 * right.
 */
public class ListTile
    extends HBox
{
    private final VBox textBox = new VBox();

    public ListTile()
    {
        super();
        this.getStyleClass().add( "list-tile" );
        this.setAlignment( Pos.CENTER_LEFT );
        this.textBox.getStyleClass().add( "text-box" );
        // The text box takes the spare width, pushing the secondary graphic to the right edge.
        HBox.setHgrow( this.textBox, Priority.ALWAYS );
        this.getChildren().add( this.textBox );
        this.primaryGraphic.addListener( ListTilePrimaryGraphicListener.create( this ) );
        this.secondaryGraphic.addListener( ListTileSecondaryGraphicListener.create( this ) );
        this.textLines.addListener( ListTileTextLinesListener.create( this ) );
    }

    private final ObjectProperty<Node> primaryGraphic = new SimpleObjectProperty<Node>( this, "primaryGraphic" );

    public final ObjectProperty<Node> primaryGraphicProperty()
    {
        return this.primaryGraphic;
    }

    public final Node getPrimaryGraphic()
    {
        return this.primaryGraphic.get();
    }

    public final void setPrimaryGraphic( Node graphic )
    {
        this.primaryGraphic.set( graphic );
    }

    private final ObjectProperty<Node> secondaryGraphic = new SimpleObjectProperty<Node>( this, "secondaryGraphic" );

    public final ObjectProperty<Node> secondaryGraphicProperty()
    {
        return this.secondaryGraphic;
    }

    public final Node getSecondaryGraphic()
    {
        return this.secondaryGraphic.get();
    }

    public final void setSecondaryGraphic( Node graphic )
    {
        this.secondaryGraphic.set( graphic );
    }

    private final ObservableList<String> textLines = FXCollections.observableArrayList();

    public final ObservableList<String> getTextLines()
    {
        return this.textLines;
    }

    static void onPrimaryGraphicChanged( ListTile tile, ObservableValue observable, Node oldNode, Node newNode )
    {
        // The old node is removed first, then the new one added; a null on either side is skipped,
        // so clearing a graphic only removes it.
        Optional.ofNullable( oldNode ).ifPresent( ListTileNodeRemover.create( tile ) );
        Optional.ofNullable( newNode ).ifPresent( ListTileNodeAdder.create( tile, true ) );
    }

    static void onSecondaryGraphicChanged( ListTile tile, ObservableValue observable, Node oldNode, Node newNode )
    {
        Optional.ofNullable( oldNode ).ifPresent( ListTileNodeRemover.create( tile ) );
        Optional.ofNullable( newNode ).ifPresent( ListTileNodeAdder.create( tile, false ) );
    }

    static void onTextLinesChanged( ListTile tile, ListChangeListener.Change change )
    {
        // The change is not read: the labels are rebuilt from the whole list
        tile.textBox.getChildren().clear();
        // For the lines ["Title", "a", "b"] this builds three labels: "Title" styled primary-text,
        // "a" and "b" styled secondary-text.
        for( int i = 0; i < tile.textLines.size(); i++ )
        {
            Label line = new Label( tile.textLines.get( i ) );
            line.getStyleClass().add( i == 0 ? "primary-text" : "secondary-text" );
            tile.textBox.getChildren().add( line );
        }
    }

    static void removeNode( ListTile tile, Node node )
    {
        tile.getChildren().remove( node );
    }

    // The primary graphic goes before the text, the secondary one after it
    static void addNode( ListTile tile, boolean primary, Node node )
    {
        if( primary )
        {
            // Index 0 places the primary graphic before the text box, whatever else the row holds.
            tile.getChildren().add( 0, node );
        }
        else
        {
            // Appending puts the secondary graphic after the text box, at the end of the row.
            tile.getChildren().add( node );
        }
    }
}
