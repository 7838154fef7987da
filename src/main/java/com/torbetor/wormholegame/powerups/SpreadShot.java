/*
 * Defines the spread-shot pickup for PowerUp's shared code: its sheet texture, red arrow colour,
 * type and label. PowerUps maps this type to the spread laser mode.
 */
package com.torbetor.wormholegame.powerups;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Sheet;

public class SpreadShot extends PowerUp
{
	public static final Parcelable.Creator<SpreadShot> CREATOR = new Parcelable.Creator<SpreadShot>()
	{
		public SpreadShot createFromParcel(Parcel in)
		{
			return new SpreadShot(in);
		}
		
		public SpreadShot[] newArray(int size)
		{
			return new SpreadShot[size];
		}
	};
	
	public SpreadShot(float x, float y)
	{
		super(x, y);
	}
	
	protected int getTexture()
	{
		return Sheet.SPREADSHOT_ID;
	}
	
	public PowerUpType getType()
	{
		return PowerUpType.SPREAD_SHOT;
	}
	
	public float[] getColor()
	{
		return Colors.RED;
	}

	protected String getMessage()
	{
		return "Spread Shot";
	}

	public SpreadShot(Parcel in)
	{
		super(in);
	}
}
