/*
 * Defines the shield pickup for PowerUp's shared code: its sheet texture, turquoise arrow colour,
 * type and label. PowerUps maps this type to shielding the player.
 */
package com.torbetor.wormholegame.powerups;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Sheet;

public class Shield extends PowerUp
{
	public static final Parcelable.Creator<Shield> CREATOR = new Parcelable.Creator<Shield>()
			{
				public Shield createFromParcel(Parcel in)
				{
					return new Shield(in);
				}
				
				public Shield[] newArray(int size)
				{
					return new Shield[size];
				}
			};
	
	public Shield(float x, float y)
	{
		super(x, y);
	}
	
	protected int getTexture()
	{
		return Sheet.SHIELDICON_ID;
	}
	
	public PowerUpType getType()
	{
		return PowerUpType.SHIELD;
	}
	
	public float[] getColor()
	{
		return Colors.TURQUOISE;
	}
	
	protected String getMessage()
	{
		return "Shield";
	}
	
	public Shield(Parcel in)
	{
		super(in);
	}
}
