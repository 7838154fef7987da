/*
 * A slow-motion power-up created at a given point. It gives its superclass the sheet texture, the
 * SLOW_MO type, a green color and the "Slow Mo" message, and it can be rebuilt from a Parcel
 * through CREATOR.
 */
package com.torbetor.wormholegame.powerups;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Sheet;

public class TimeSlow extends PowerUp
{
    public TimeSlow(float x, float y)
    {
        super(x, y);
    }

    @Override
    protected int getTexture()
    {
        return Sheet.TIMESLOW_ID;
    }

    @Override
    public PowerUpType getType()
    {
        return PowerUpType.SLOW_MO;
    }

    @Override
    public float[] getColor()
    {
        return Colors.GREEN;
    }

    @Override
    protected String getMessage()
    {
        return "Slow Mo";
    }

    /**
     * Android uses CREATOR to rebuild a TimeSlow from a Parcel. Reading is left to the PowerUp
     * Parcel constructor, because this class adds no fields of its own.
     */
    public static final Parcelable.Creator<TimeSlow> CREATOR = new Parcelable.Creator<TimeSlow>()
            {

                @Override
                public TimeSlow createFromParcel(Parcel in)
                {
                    return new TimeSlow(in);
                }

                @Override
                public TimeSlow[] newArray(int size)
                {
                    return new TimeSlow[size];
                }
            };

    public TimeSlow(Parcel in)
    {
        super(in);
    }
}
