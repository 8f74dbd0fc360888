/*
 * A Dialog that returns a ButtonType and takes its look and buttons from an alert type. Setting
 * the type swaps one type style class on the root node and adds or removes a cancel button. OK
 * records ButtonType.OK and hides the dialog. The cancel button's handler is built by
 * AlertCancelHandler.create, and handleCancel records ButtonType.CANCEL the same way.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;

public class Alert
    extends Dialog<ButtonType>
{
    private Region graphic;
    private Button cancelButton;
    private Button okButton;

    /**
     * The alertType property exists before this body runs, because instance initializers run right
     * after super(). Both buttons must be built before setAlertType, since its invalidation
     * handler adds or removes cancelButton. For example, new Alert(CONFIRMATION) leaves the
     * buttons as [CANCEL, OK].
     */
    public Alert( javafx.scene.control.Alert.AlertType alertType )
    {
        super();
        this.graphic = new Region();
        this.okButton = new Button( "OK" );
        this.okButton.setOnAction( e -> handleOk( this, e ) );
        this.cancelButton = new Button( "CANCEL" );
        this.cancelButton.setOnAction( AlertCancelHandler.create( this ) );
        this.getButtons().add( this.okButton );
        // The type must not be null, because the invalidation handler switches on it and would
        // throw NullPointerException.
        this.setAlertType( alertType );
        this.graphic.getStyleClass().add( "graphic" );
        this.rootNode.getStyleClass().add( "alert" );
        this.setGraphic( this.graphic );
    }

    public Alert( javafx.scene.control.Alert.AlertType alertType, String contentText )
    {
        this( alertType );
        this.setContentText( contentText );
    }

    public final ObjectProperty<javafx.scene.control.Alert.AlertType> alertTypeProperty()
    {
        return this.alertType;
    }

    public final javafx.scene.control.Alert.AlertType getAlertType()
    {
        return this.alertType.get();
    }

    public final void setAlertType( javafx.scene.control.Alert.AlertType value )
    {
        this.alertType.set( value );
    }

    static void handleOk( Alert alert, ActionEvent event )
    {
        // The result is set before hide, so it is already in place when the dialog closes.
        alert.setResult( ButtonType.OK );
        alert.hide();
    }

    static void handleCancel( Alert alert, ActionEvent event )
    {
        alert.setResult( ButtonType.CANCEL );
        alert.hide();
    }

    private final ObjectProperty<javafx.scene.control.Alert.AlertType> alertType;
    {
        this. alertType = new SimpleObjectProperty<javafx.scene.control.Alert.AlertType>( this, "alertType" )
        {
            // Swaps the type style class and shows the cancel button only for confirmations
            @Override
            protected final void invalidated()
            {
                // All four type classes are cleared first, so at most one remains after any
                // change. NONE adds none of them.
                Alert.this. rootNode.getStyleClass().removeAll( "warning", "error", "information", "confirmation" );

                javafx.scene.control.Alert.AlertType type;
                type = this. get();

                switch( type )
                {
                case NONE:
                    Alert.this. getButtons().remove( Alert.this. cancelButton );
                    break;
                case INFORMATION:
                    Alert.this. rootNode.getStyleClass().add( "information" );
                    Alert.this. getButtons().remove( Alert.this. cancelButton );
                    break;
                case WARNING:
                    Alert.this. rootNode.getStyleClass().add( "warning" );
                    Alert.this. getButtons().remove( Alert.this. cancelButton );
                    break;
                case ERROR:
                    Alert.this. rootNode.getStyleClass().add( "error" );
                    Alert.this. getButtons().remove( Alert.this. cancelButton );
                    break;
                case CONFIRMATION:
                    Alert.this. rootNode.getStyleClass().add( "confirmation" );
                    // The check keeps the list to a single cancel button.
                    if( ! Alert.this. getButtons().contains( Alert.this. cancelButton ) )
                    {
                        // Index 0 puts cancel ahead of OK.
                        Alert.this. getButtons().add( 0, Alert.this. cancelButton );
                    }
                    break;
                }
            }
        };
    }
}
