/*
 * A control that shows an image at a radius through AvatarSkin. The skin is installed in the
 * constructor. The radius defaults to 18.0 and can be set by CSS through "-charm-radius" unless it
 * is bound. The static initializers build the radius metadata, then the class list, which is
 * Control's list plus that entry.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.AvatarSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.control.Control;
import javafx.scene.image.Image;

public class Avatar
    extends Control
{
    public Avatar()
    {
        super();
        this.getStyleClass().setAll( new String[] { "avatar" } );
        // The skin is set at once, so it exists as soon as any constructor returns.
        this.setSkin( new AvatarSkin( this ) );
    }

    public Avatar( double radius )
    {
        this();
        // The radius field is already initialized here, since field initializers run before this
        // body.
        this.radiusProperty().set( radius );
    }

    public Avatar( double radius, Image image )
    {
        this( radius );
        this.setImage( image );
    }

    public final DoubleProperty radiusProperty()
    {
        return this.radius;
    }

    public final double getRadius()
    {
        return this.radiusProperty().get();
    }

    public final void setRadius( double radius )
    {
        this.radiusProperty().set( radius );
    }

    private final DoubleProperty radius;
    {
        // Bean and name are supplied by overrides, because this property is built without them.
        this. radius = new StyleableDoubleProperty( 18.0 )
        {
            @Override
            public final CssMetaData<Avatar, Number> getCssMetaData()
            {
                return Avatar.radiusCssMetaData;
            }

            @Override
            public final Object getBean()
            {
                return Avatar.this;
            }

            @Override
            public final String getName()
            {
                return "radius";
            }
        };
    }

    public final ObjectProperty<Image> imageProperty()
    {
        return this.image;
    }

    public final void setImage( Image image )
    {
        this.image.set( image );
    }

    public final Image getImage()
    {
        return this.image.get();
    }

    private final ObjectProperty<Image> image = new SimpleObjectProperty<Image>( this, "image" );

    /**
     * This block must precede the list block below, which reads this field during class
     * initialization.
     */
    private static final CssMetaData<Avatar, Number> radiusCssMetaData;
    static
    {
        // The CSS initial value is the property's own default, 18.0.
        radiusCssMetaData = new CssMetaData<Avatar, Number>( "-charm-radius", StyleConverter.getSizeConverter(), 18.0 )
        {
            @Override
            public final StyleableProperty getStyleableProperty( Avatar avatar )
            {
                // The cast is needed because the field is declared as a plain DoubleProperty.
                return (StyleableProperty) avatar. radius;
            }

            @Override
            public final boolean isSettable( Avatar avatar )
            {
                // Bound radii are skipped by CSS. Otherwise the stylesheet value is applied.
                if( ( avatar. radius != null )
                    && ( avatar. radius.isBound() ) )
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
        // Control's entries are copied and the radius entry is appended. The list is then frozen
        // with unmodifiableList.
        list = new ArrayList<CssMetaData>( Control.getClassCssMetaData() );
        list.add( Avatar.radiusCssMetaData );
        cssMetaDataList = Collections.unmodifiableList( list );
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData()
    {
        return Avatar.cssMetaDataList;
    }

    @Override
    protected List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData()
    {
        // Each instance reports the shared class list.
        return Avatar.getClassCssMetaData();
    }
}
