/*
 * A focus-traversable control that holds a list of card nodes and is drawn by CardPaneSkin. Each
 * node added to the list gets the "card" style class. Scrolling is handed on to the skin.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.CardPaneSkin;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class CardPane
    extends Control
{
    public CardPane()
    {
        super();
        this.getStyleClass().add( "cardpane" );
        this.setFocusTraversable( true );
        // The cards list already exists here, because its initializer runs before the constructor
        // body. Removed nodes keep "card". A node added again gets the class a second time.
        this.cards.addListener( new ListChangeListener<Node>()
        {
            @Override
            public final void onChanged( ListChangeListener.Change<? extends Node> change )
            {
                while( change.next() )
                {
                    for( Node node : change.getAddedSubList() )
                    {
                        node.getStyleClass().add( "card" );
                    }
                }

            }
        } );
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new CardPaneSkin( this );
    }

    private final ObservableList<Node> cards;
    {
        this. cards = FXCollections.observableArrayList();
    }

    public final ObservableList<Node> getCards()
    {
        return this.cards;
    }

    public final void setVvalue( double position )
    {
        // With no CardPaneSkin installed, for example before the skin is created, the call does
        // nothing.
        if( this.getSkin() instanceof CardPaneSkin )
        {
            ( ( CardPaneSkin )this.getSkin() ).setVvalue( position );
        }
    }
}
