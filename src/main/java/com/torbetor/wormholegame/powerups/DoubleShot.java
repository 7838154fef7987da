/*
 * Defines the double-shot pickup for PowerUp's shared animation and collision code. It supplies
 * the sheet texture, the red arrow colour, the type and the label shown when the pickup is taken.
 */
package com.torbetor.wormholegame.powerups;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Sheet;

public class DoubleShot extends PowerUp
{
	public static final Parcelable.Creator<DoubleShot> CREATOR = new Parcelable.Creator<DoubleShot>()
			{
				public DoubleShot createFromParcel(Parcel in)
				{
					return new DoubleShot(in);
				}
				
				public DoubleShot[] newArray(int size)
				{
					return new DoubleShot[size];
				}
			};
	
	public DoubleShot(float x, float y)
	{
		super(x, y);
	}
	
	protected int getTexture()
	{
		return Sheet.DOUBLESHOT_ID;
	}
	
	public PowerUpType getType()
	{
		return PowerUpType.DOUBLE_SHOT;
	}
	
	public float[] getColor()
	{
		return Colors.RED;
	}
	
	protected String getMessage()
	{
		return "Double Shot";
	}

	/**
	 * Restores only the fields that PowerUp writes, since this type stores nothing extra.
	 */
	public DoubleShot(Parcel in)
	{
		super(in);
	}
}
